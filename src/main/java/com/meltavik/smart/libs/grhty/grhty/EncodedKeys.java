/*
 * Builds string settings from byte arrays once, at class initialization, and exposes some of them
 * through static getters. Each getter returns the same String instance on every call. Fields
 * without a getter are not reachable from outside this class. Callers get the raw text and must
 * parse it themselves, since several values hold comma-separated lists.
 */
package com.meltavik.smart.libs.grhty.grhty;

public class EncodedKeys {
    private static String encodedKey1 =  new String(new byte[]{50, 44, 49, 44, 51});//"2,1,3";
    private static String encodedKey2 =  new String(new byte[]{49, 44, 50, 44, 51});//"1,2,3";
    private static String encodedKey3 =  new String(new byte[]{53});//"5";
    private static String encodedKey4 =  new String(new byte[]{49});//"1";
    private static String encodedKey5 =  new String(new byte[]{48});//"0";
    private static String encodedKey6 =  new String(new byte[]{49});//"1";
    private static String encodedKey7 =  new String(new byte[]{50, 44, 51});//"2,3";
    private static String encodedKey8 =  new String(new byte[]{49});//"1";
    private static String encodedKey9 =  new String(new byte[]{49});//"1";
    private static String encodedKey10 = new String(new byte[]{53});//"5";
    private static String encodedKey11 = new String(new byte[]{48});//"0";
    private static String encodedKey12 = new String(new byte[]{49, 48, 48});//"100";
    private static String encodedKey13 = new String(new byte[]{49, 48, 48});//"100";
    private static String encodedKey14 = new String(new byte[]{50, 44, 49, 44, 51});//"2,1,3";
    private static String encodedKey15 = new String(new byte[]{49, 44, 50, 44, 51});//"1,2,3";

    public static String getEncodedKey12() {
        return encodedKey12;
    }
    public static String getEncodedKey3() {
        return encodedKey3;
    }
    public static String getEncodedKey11() {
        return encodedKey11;
    }
    public static String getEncodedKey1() {
        return encodedKey1;
    }
    public static String getEncodedKey2() {
        return encodedKey2;
    }
    public static String getEncodedKey8() {
        return encodedKey8;
    }
    public static String getEncodedKey10() {
        return encodedKey10;
    }
    public static String getEncodedKey9() {
        return encodedKey9;
    }
    public static String getEncodedKey7() {
        return encodedKey7;
    }
}
