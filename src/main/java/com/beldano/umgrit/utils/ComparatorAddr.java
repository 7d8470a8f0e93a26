/*
 * Orders contacts by their sortLetters strings, with "@" before every other value and "#" after
 * every other value; all remaining values use plain String order.
 */
package com.beldano.umgrit.utils;

import com.beldano.umgrit.bean.ContactBean;

import java.util.Comparator;

public class ComparatorAddr implements Comparator<ContactBean> {
    @Override
    public int compare(ContactBean o1, ContactBean o2) {
        if(o1.sortLetters.equals(o2.sortLetters)){
            return 0;
        }else if(o1.sortLetters.equals("@") || o2.sortLetters.equals("#")){
            return -1 ;
        }else if(o1.sortLetters.equals("#") || o2.sortLetters.equals("@")){
            return 1;
        }else {
            return o1.sortLetters.compareTo(o2.sortLetters) ;
        }

    }
}
