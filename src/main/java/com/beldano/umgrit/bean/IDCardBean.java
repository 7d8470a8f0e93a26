/*
 * Plain holder for the name and ID number read from the front of an ID card.
 */
package com.beldano.umgrit.bean;

public class IDCardBean {
    public String name;
    public String idNumber;
}
