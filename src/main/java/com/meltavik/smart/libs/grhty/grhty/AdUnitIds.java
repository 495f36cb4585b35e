/*
 * Holds ad unit identifiers as public, non-final static strings. BannerAdManager reads
 * bannerAdUnitId1 for primary loads and bannerAdUnitId2 for secondary loads at the moment each
 * load starts. Because the fields can be reassigned, any code can change them, and only later
 * loads see the new value.
 */
package com.meltavik.smart.libs.grhty.grhty;

public class AdUnitIds {

    public static String adUnitSlot1 = "";

    public static String adUnitSlot2 = "";

    public static String adUnitSlot3 = "";

    public static String adUnitSlot4 = "";

    public static String adUnitSlot5 = "";

    public static String nativeAdUnitId1 = "YOUR_NATIVE_AD_UNIT_ID_1";
    public static String interstitialAdUnitId1 = "YOUR_INTERSTITIAL_AD_UNIT_ID_1";
    public static String bannerAdUnitId1 = "YOUR_BANNER_AD_UNIT_ID_1";
    public static String nativeAdUnitId2 = "YOUR_NATIVE_AD_UNIT_ID_2";
    public static String interstitialAdUnitId2 = "YOUR_INTERSTITIAL_AD_UNIT_ID_2";
    public static String bannerAdUnitId2 = "YOUR_BANNER_AD_UNIT_ID_2";

    public static String highEcpmNativeUnitId = "";

    public static String interstitialAdUnitId3 = "YOUR_INTERSTITIAL_AD_UNIT_ID_3";

    public static String adUnitSlot7 = "";

    public static String highClickNativeUnitId = "";

    public static String interstitialAdUnitId4 = "YOUR_INTERSTITIAL_AD_UNIT_ID_4";

    public static String adUnitSlot9 = "";



}
