/*
 * Declares native converters from a byte range to int or float arrays.
 */
package com.welnetra.ui.vector;

final class VgUtils {
    public static native int[] nativeBytesToInts(byte[] bytes, int offset, int length);
    public static native float[] nativeBytesToFloats(byte[] bytes, int offset, int length);

}
