/*
 * Holds one selectable option: an id, its optionContent, an isImage flag and an image resource id.
 */
package com.renvetix.vHw.api.vmain.vmain3;

public class Option {
    Integer optionId;
    String optionContent;
    /**
     * isImage defaults to false and imageresid to 0, so an Option reads as non-image with resource
     * id 0 until set.
     */
    boolean isImage = false;
    int imageresid;

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setImage(boolean image) {
        isImage = image;
    }

    public String getOptionContent() {
        return optionContent;
    }

    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }

    /**
     * A bean introspector names this property resid, and isImage()/setImage as image, not after
     * the field names.
     */
    public int getResid() {
        return imageresid;
    }

    public void setResid(int resid) {
        this.imageresid = resid;
    }
}
