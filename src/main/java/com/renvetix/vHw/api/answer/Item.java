/*
 * Package-private answer entry with an id and a score that starts at -1.
 */
package com.renvetix.vHw.api.answer;

class Item {
    Integer score=-1;//得－1分
    Integer id;
}
