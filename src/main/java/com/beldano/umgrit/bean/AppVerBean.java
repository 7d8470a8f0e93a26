package com.beldano.umgrit.bean;

/**
 * The backend's answer to appver/index.lua?a=getversion.
 */
public class AppVerBean {
    /**
     * Public string fields named like the keys of the answer.
     */
    public String os;
    public String ver;
    public String date;
    public String desc;
    public String download;
}
