package com.renvetix.vHw.api.vmain.vmain3;

import com.renvetix.vHw.api.vmain.BaseVMain;
import java.util.List;

/**
 * cwType 3: choice and sort courseware, parts of questions.
 */
public class VMain3 extends BaseVMain {
    List<Part> partList;

    public List<Part> getPartList() {
        return partList;
    }

    public void setPartList(List<Part> partList) {
        this.partList = partList;
    }
}
