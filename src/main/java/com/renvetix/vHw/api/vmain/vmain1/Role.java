/*
 * Holds a role's id, name and imageFile; this class only writes them and offers no getters.
 */
package com.renvetix.vHw.api.vmain.vmain1;

public class Role {
    Integer roleId;
    String name;
    String imageFile;

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }
}
