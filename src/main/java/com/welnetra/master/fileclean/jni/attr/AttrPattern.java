/*
 * Holds one file attribute condition as a kind, an operator code and a value, plus an upper bound
 * for ranged conditions. A pattern counts as ranged only when upper is non-null, which the
 * three-argument constructor never sets; FileScanner then sends upper and value as the two bounds.
 */
package com.welnetra.master.fileclean.jni.attr;

public class AttrPattern<T> {
    // Attr kind
    public static final int KindSize = 1;
    public static final int KindMode = 2;
    public static final int KindAtime = 3;
    public static final int KindCtime = 4;
    public static final int KindType = 5;
    public static final int KindCount = 6;

    public final int kind;
    public final int op;
    public final T value;
    public final T upper;

    public AttrPattern(final int kind, final int op, final T dataVal, final T upperBound) {
        this.kind = kind;
        this.op = op;
        this.value = dataVal;
        this.upper = upperBound;
    }

    public AttrPattern(final int kind, final int op, final T dataVal) {
        this.kind = kind;
        this.op = op;
        this.value = dataVal;
        this.upper = null;
    }

    public boolean isRanged() {
        return upper != null;
    }
}
