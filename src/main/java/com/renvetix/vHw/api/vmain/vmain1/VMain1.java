/*
 * Adds a phase list and a role list to the BaseVMain fields; roleList has only a setter in this
 * class.
 */
package com.renvetix.vHw.api.vmain.vmain1;

import com.renvetix.vHw.api.vmain.BaseVMain;
import java.util.List;

/**
 * cwType 1: lesson courseware, phases of sentences.
 */
public class VMain1 extends BaseVMain {
    List<Phase> phaseList;
    List<Role> roleList;

    public List<Phase> getPhaseList() {
        return phaseList;
    }

    public void setPhaseList(List<Phase> phaseList) {
        this.phaseList = phaseList;
    }

    public void setRoleList(List<Role> roleList) {
        this.roleList = roleList;
    }
}
