/*
 * Parses the text once into integers and compares those arrays.
 */
package com.beldano.umgrit.utils;

/**
 * A dotted version such as "1.10.0"; parts compare as numbers, missing parts count as 0.
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    public Version(String version) {
        // Empty or non-numeric parts make parseInt throw NumberFormatException, so "" and "1.x"
        // cannot be parsed.
        String[] items = version.trim().split("\\.");
        parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            parts[i] = Integer.parseInt(items[i].trim());
        }
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            // Example: "1.10" against "1.9.1": 1 equals 1, then 10 > 9 returns 1; "1.0" against
            // "1" returns 0.
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
