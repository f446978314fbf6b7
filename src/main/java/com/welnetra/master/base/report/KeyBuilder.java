package com.welnetra.master.base.report;

import android.text.TextUtils;

import com.welnetra.base.util.StringUtils;

/**
 * Provides key builder utilities.
 */
public class KeyBuilder {
    /**
     * Builds a hash from the specified arguments. Arguments are joined with a hyphen between. Will replace null and empty args with
     * "N/A".
     * 
     * @param type Type.
     * @param product Product.
     * @param cat Cat.
     * @return The hash as a string.
     */
    public static String buildHash(String type, String product, String cat) {
        // Example: ("a", null, "c") hashes "a-N/A-c". Null and empty map to the same text, and so
        // does a literal "N/A", so these inputs share a key.
        String[] args = {
                type, product, cat
        };
        StringBuffer buffer = new StringBuffer();
        for (String s : args) {
            // The separator goes before every argument except the first. This works because each
            // argument appends at least "N/A".
            if (buffer.length() != 0) {
                buffer.append("-");
            }
            if (TextUtils.isEmpty(s)) {
                s = "N/A";
            }
            buffer.append(s);
        }
        return String.valueOf(StringUtils.hash(buffer.toString()));
    }
}
