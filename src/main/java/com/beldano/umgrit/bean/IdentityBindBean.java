/*
 * Two public string fields, identitycard and umid, with no behaviour of their own.
 */
package com.beldano.umgrit.bean;

public class IdentityBindBean {
    public String identitycard;
    public String umid;
}
