/*
 * Holds the courseware fields shared by main-content types such as VMain4, which extends it. Each
 * field is package-visible and also has a getter and setter that store and return values as given.
 */
package com.renvetix.vHw.api.vmain;

public class BaseVMain {
    /**
     * Boxed fields are null until set, so an unset cwType, difficulty or dimension reads as null
     * rather than 0.
     */
    Integer cwType;
    String version;
    /**
     * cwSubType is a String here, while BaseAnswer stores it as an Integer.
     */
    String cwSubType;
    String cwPathUrl;
    Integer difficulty;
    Integer dimension;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getCwType() {
        return cwType;
    }

    public void setCwType(Integer cwType) {
        this.cwType = cwType;
    }

    public String getCwSubType() {
        return cwSubType;
    }

    public void setCwSubType(String cwSubType) {
        this.cwSubType = cwSubType;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    public Integer getDimension() {
        return dimension;
    }

    public void setDimension(Integer dimension) {
        this.dimension = dimension;
    }

    public String getCwPathUrl() {
        return cwPathUrl;
    }

    public void setCwPathUrl(String cwPathUrl) {
        this.cwPathUrl = cwPathUrl;
    }
}
