/*
 * Binary search over the half-open range [start, end) of a sorted int array. It delegates to
 * Arrays.binarySearch from SDK 9 up and otherwise runs its own loop with the same return contract.
 */
package com.welnetra.base.util;

import android.annotation.TargetApi;

import java.util.Arrays;

public class ArraySearch {
    @TargetApi(9)
    public static int binarySearch(int[] array, int start, int end, int key) {
        if (SdkVersion.isSdkAtLeast(9)) {
            return Arrays.binarySearch(array, start, end, key);
        }
        // Own range search for older platforms
        if (start > end) {
            throw new IllegalArgumentException();
        } else if (start < 0 || end > array.length) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            int i = start;
            // From here on, end is the inclusive last index.
            end--;
            while (i <= end) {
                // The unsigned shift halves the sum correctly even when i + end overflows int.
                int index = (i + end) >>> 1;
                int current = array[index];
                if (current < key) {
                    i = index + 1;
                } else if (current <= key) {
                    return index;
                } else {
                    end = index - 1;
                }
            }
            // A miss returns minus the insertion point minus one; for example, searching 5 in {1,
            // 3, 7} ends with i = 2 and returns -3.
            return ~i;
        }
    }
}
