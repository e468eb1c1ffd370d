/*
 * Package-private entry holding an id, itemImage, soundFile and title, plus its Resource entries.
 */
package com.renvetix.vHw.api.vmain.vmain4;

import java.util.List;

 class Item {
    Integer id;
    String itemImage;
    String soundFile;
    String title;
    List<Resource> resourceList;
}
