/*
 * Holds one integer setting, showAd, read and set through its accessors.
 */
package com.telvavo.anywherecode.beans;

public class InitBean {
    private int showAd;

    public int getShowAd() {
        return showAd;
    }

    public void setShowAd(int showAd) {
        this.showAd = showAd;
    }
}
