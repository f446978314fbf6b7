/*
 * Turns byte counts into short human-readable strings using 1024-based units B, K, M and G. Each
 * method picks the largest unit whose threshold the size strictly exceeds, so exactly 1024 still
 * counts as bytes. formatSize and getSizeUnit share the same cutoffs so the number and its suffix
 * agree, while formatSizeShort never uses bytes and shows at least K.
 */
package com.welnetra.base.util;

import java.text.DecimalFormat;

public class SizeFormatter {
    
    /**
     * Higher units get more decimals: two for G, one for M and K, none for B. For 1536 the K
     * branch gives 1.5 and the result is "1.5K"; for 1024 it gives "1024B".
     */
    public static String formatSize(long size, boolean withUnit) {
        DecimalFormat f = null;
        double value = 0;
        if (size > 1024l * 1024 * 1024) {
            f = new DecimalFormat("#0.00");
            // The divisor is a float product, so the division is done in floating point and keeps
            // the fraction.
            value = (size / (1024.0f * 1024 * 1024));
        } else if (size > 1024l * 1024) {
            f = new DecimalFormat("#0.0");
            value = (size / (1024.0f * 1024));
        } else if (size > 1024l) {
            f = new DecimalFormat("#0.0");
            value = (size / 1024.0f);
        } else {
            f = new DecimalFormat("#0");
            value = size;
        }

        return f.format(value) + (withUnit ? getSizeUnit(size) : "");
    }
    
    public static String formatSize(long size) {
        return formatSize(size, true);
    }


    /**
     * Small sizes still use K, so 500 becomes 500/1024 = 0.488, formatted "0.5K"; the int products
     * stay below the int limit of about 2.1 billion.
     */
    public static String formatSizeShort(long size) {
        String strSize = "";
        if(size > 1024*1024*1024){
            DecimalFormat df = new DecimalFormat("#0.00");
            strSize = df.format(size/(float)(1024*1024*1024))+"G";
        }else if(size > 1024*1024){
            DecimalFormat df = new DecimalFormat("#0.0");
            strSize = df.format(size/(float)(1024*1024))+"M";
        }else{
            DecimalFormat df = new DecimalFormat("#0.0");
            strSize = df.format(size/(float)1024)+"K";
        }
        return strSize;
    }
    
    public static String getSizeUnit(long size) {
        String unit = null;
        if (size > 1024l * 1024 * 1024) {
            unit = "G";
        } else if (size > 1024l * 1024) {
            unit = "M";
        } else if (size > 1024l) {
            unit = "K";
        } else {
            unit = "B";
        }
        
        return unit;
    }

    /**
     * Compares the integer parts in each size's own unit, so 1536 (1.5 K) and 1900 (1.86 K) both
     * give 1 and match; the unit itself is not compared.
     */
    public static boolean isSameDisplayedSize(long size1, long size2) {
        size1 = largeTo(size1);
        size2 = largeTo(size2);
        return (int)size1 == (int)size2;
    }

    // Integer part of the size expressed in its largest fitting unit.
    private static int largeTo(long size) {
        double value = 0;
        if (size > 1024l * 1024 * 1024) {
            value = (size / (1024.0f * 1024 * 1024));
        } else if (size > 1024l * 1024) {
            value = (size / (1024.0f * 1024));
        } else if (size > 1024l) {
            value = (size / 1024.0f);
        } else {
            value = (float) size;
        }

        return (int)value;
    }
}
