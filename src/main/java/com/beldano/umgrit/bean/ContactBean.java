/*
 * Plain holder for one address-book entry; the list adapter compares sortLetters between
 * neighbouring entries to place letter headers.
 */
package com.beldano.umgrit.bean;

public class ContactBean {
    public String name;
    public String mobile;
    public String sortLetters;
}
