/*
 * Holds three Boolean flags and one String in static fields, which the instance getters and
 * setters read and write, so a value set through any Settings object is seen through every other.
 */
package com.peldera.anywhereshare;

public class Settings {
    public static Boolean bandown = false;
    public static Boolean bandelete = false;
    /**
     * Starts empty rather than null, so getClip returns non-null until setClip is given null.
     */
    public static String clip = "";
    public static Boolean hidefile = false;

    public Boolean getHidefile() {
        return hidefile;
    }

    public void setHidefile(Boolean h) {
        hidefile = h;
    }

    public String getClip() {
        return clip;
    }

    public void setClip(String c) {
        clip = c;
    }

    public void settings() {}

    public Boolean getBandown() {
        return bandown;
    }

    public Boolean getBandelete() {
        return bandelete;
    }

    public void setBandown(Boolean val) {
        bandown = val;
    }

    public void setBandelete(Boolean val) {
        bandelete = val;
    }

}
