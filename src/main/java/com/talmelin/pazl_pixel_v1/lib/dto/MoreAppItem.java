/*
 * Holds three int ids, for a name, an icon and a URL, set together through the full constructor or
 * one at a time through the setters.
 */
package com.talmelin.pazl_pixel_v1.lib.dto;

public class MoreAppItem {
    private int nameId;
    private int icoId;
    private int urlId;

    /**
     * Leaves all three ids at 0 until the setters are called.
     */
    public MoreAppItem(){}


    public MoreAppItem(int nameId, int icoId, int urlId) {
        this.nameId = nameId;
        this.icoId = icoId;
        this.urlId = urlId;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public int getIcoId() {
        return icoId;
    }

    public void setIcoId(int icoId) {
        this.icoId = icoId;
    }

    public int getUrlId() {
        return urlId;
    }

    public void setUrlId(int urlId) {
        this.urlId = urlId;
    }
}
