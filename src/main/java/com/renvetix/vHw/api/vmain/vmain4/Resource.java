/*
 * Package-private record holding an id, a description and a resourceFile string.
 */
package com.renvetix.vHw.api.vmain.vmain4;

class Resource {
    Integer id;
    String description;
    String resourceFile;
}
