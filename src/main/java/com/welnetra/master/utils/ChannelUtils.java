/*
 * Answers whether the build channel is a given market by comparing a fixed channel string with
 * that market's identifier, ignoring case.
 */
package com.welnetra.master.utils;

public class ChannelUtils {


    /**
     * 判断是否是Google Play
     */
    public static boolean isGooglePlay(){
        return "dev".equalsIgnoreCase("gp");
    }

    /**
     * 是否小米市场
     */
    public static boolean isXiaomi(){
        return "dev".equalsIgnoreCase("XiaoMi");
    }


}
