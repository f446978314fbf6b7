/*
 * Translates rule configuration values into the integer codes native scanning expects, and builds
 * the attribute condition list for one rule. The mappers toAlgorithmId, toPatternType, toAttrOp
 * and toFileAttrType are fixed switches that give -1, or 0 for toFileAttrType, on unknown input.
 * buildAttrPatterns combines toAttrOp, toByteSize and timeAgoMillis to turn count, size, mode,
 * type and time bounds into AttrPattern objects, and returns null when a condition cannot be used.
 */
package com.welnetra.master.fileclean.jni.attr;

import android.text.format.Time;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.util.TimeUtil;
import com.welnetra.master.fileclean.config.model.Bounds;
import com.welnetra.master.fileclean.config.model.FileAttrPattern;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Convert to c++ attr
 */
public class FileAttrs {
    private static final String TAG = FileAttrs.class.getSimpleName();

    public FileAttrs() {
    }

    /**
     * Rule type 0 maps to algorithm 1 and type 1 to algorithm 2; anything else gives -1, which
     * makes FileScanner skip the rule.
     */
    public static int toAlgorithmId(final int ruleType) {
        int id = -1;
        switch (ruleType) {
            case 0:
                id = 1;
                break;
            case 1:
                id = 2;
                break;
            default:
                Asserts.checkState(false);
                break;
        }
        return id;
    }

    // Only storage type 0 is supported, it resolves to the data dir
    public static String nullIfUnsupported(final int storageType, final String dataDir) {
        String dir = null;
        switch (storageType) {
            case 0:
                dir = dataDir;
                break;
            default:
                Asserts.checkState(false);
                break;
        }
        return dir;
    }

    /**
     * Config pattern types 0 to 3 map to native types 1 to 4, so 2 gives 3; other values give -1
     * and FileScanner skips the path pattern.
     */
    public static int toPatternType(final int type) {
        int cppType = -1;
        switch (type) {
            case 0:
                cppType = 0X01;
                break;
            case 1:
                cppType = 0X02;
                break;
            case 2:
                cppType = 0X03;
                break;
            case 3:
                cppType = 0X04;
                break;
            default:
                Asserts.checkState(false);
                break;
        }
        return cppType;
    }

    /**
     * Maps config operators to native op codes: 1 to 3, 2 to 5, 3 to 1, 4 to 4, 5 to 2 and 6 to 7,
     * where 7 is the ranged op that buildAttrPatterns pairs with two bounds. Unknown operators
     * give -1.
     */
    public static int toAttrOp(final int operator) {
        int op = -1;
        switch (operator) {
            case 1:
                op = 3;
                break;
            case 2:
                op = 5;
                break;
            case 3:
                op = 1;
                break;
            case 4:
                op = 4;
                break;
            case 5:
                op = 2;
                break;
            case 6:
                op = 7;
                break;
            default:
                Asserts.checkState(true);
                op = -1;
                break;
        }
        return op;
    }

    /**
     * Multiplies value by 1, 1024, 1048576 or 1073741824 for units 1 to 4, and an unknown unit
     * keeps the multiplier at 1. The long multiplier makes the product long, so 5 in unit 3 gives
     * 5242880 and large gigabyte values do not overflow int.
     */
    public static long toByteSize(final int value, final int unit) {
        long multiplier = 1;
        switch (unit) {
            case 1:
                multiplier = 1;
                break;
            case 2:
                multiplier = 1024;
                break;
            case 3:
                multiplier = 1024 * 1024;
                break;
            case 4:
                multiplier = 1024 * 1024 * 1024;
                break;
            default:
                Asserts.checkState(true);
                break;
        }
        return multiplier * value;
    }

    // Time "amount units ago", truncated to the start of the unit
    public static long timeAgoMillis(final int amount, final int unit) {
        final Time time = TimeUtil.getNowTime();
        // Unit 1 subtracts seconds with no truncation; units 2, 3 and 4 subtract hours, days or
        // months and zero the smaller fields; an unknown unit leaves the current time as it is.
        switch (unit) {
            case 1:
                time.second -= amount;
                break;
            case 2:
                time.hour -= amount;
                time.minute = 0;
                time.second = 0;
                break;
            case 3:
                time.monthDay -= amount;
                time.hour = 0;
                time.minute = 0;
                time.second = 0;
                break;
            case 4:
                time.month -= amount;
                time.monthDay = 1;
                time.hour = 0;
                time.minute = 0;
                time.second = 0;
                break;
            default:
                Asserts.checkState(true);
                break;
        }
        // normalize(true) carries out-of-range fields over: on the 2nd at 09:15:00 with amount 3
        // and unit 3, monthDay becomes -1, giving the previous month's second-to-last day at
        // 00:00:00.
        time.normalize(true);
        return time.toMillis(true);
    }

    /**
     * A null pattern yields an empty list, so the rule is scanned with no attribute conditions.
     * Conditions are added in the order count, size, mode, type, access time, then modification
     * time.
     */
    public static ArrayList<AttrPattern<?>> buildAttrPatterns(final FileAttrPattern pattern) {
        final ArrayList<AttrPattern<?>> attrPatterns = new ArrayList<AttrPattern<?>>();
        if (pattern != null) {
            final Collection<Bounds> counts = pattern.getCount();
            if (counts != null) {
                for (Bounds bounds : counts) {
                    // A count bound with an unknown operator is dropped silently, while the size
                    // and time blocks reject the whole rule instead.
                    int op = toAttrOp(bounds.getOperation());
                    // Single-bound conditions use the right value; ranged ones, op 7, store the
                    // right value as value and the left value as upper.
                    switch (op) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            attrPatterns.add(new AttrPattern<Long>(AttrPattern.KindCount, op,
                                    Long.valueOf(bounds.getRightV().longValue())));
                            break;
                        case 7:
                            attrPatterns.add(new AttrPattern<Long>(AttrPattern.KindCount, op,
                                    Long.valueOf(bounds.getRightV().longValue()),
                                    Long.valueOf(bounds.getLeftV().longValue())));
                            break;
                        default:
                            break;
                    }
                }
            }
            final Collection<Bounds> sizes = pattern.getSize();
            if (sizes != null) {
                for (Bounds bounds : sizes) {
                    int op = toAttrOp(bounds.getOperation());
                    switch (op) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            // Each bound is turned into bytes with its own unit, so right value 2
                            // with unit 3 becomes 2097152.
                            attrPatterns.add(new AttrPattern<Long>(AttrPattern.KindSize, op, toByteSize(
                                    bounds.getRightV().intValue(), bounds.getRightU().intValue())));
                            break;
                        case 7:
                            attrPatterns.add(new AttrPattern<Long>(AttrPattern.KindSize, op,
                                    toByteSize(bounds.getRightV().intValue(), bounds.getRightU().intValue()),
                                    toByteSize(bounds.getLeftV().intValue(), bounds.getLeftU().intValue())));
                            break;
                        default:
                            // An unusable size operator rejects the whole rule, since FileScanner
                            // drops any rule whose list is null.
                            Logger.warn(TAG, "Invalid conditon op");
                            return null;
                    }
                }
            }
            final Integer mode = pattern.getMode();
            if (mode != null) {
                // Modes 1 and 2 become a Boolean condition with op 3, true and false respectively;
                // other values reject the rule.
                switch (mode) {
                    case 1:
                        attrPatterns.add(new AttrPattern<Boolean>(AttrPattern.KindMode, 3, true));
                        break;
                    case 2:
                        attrPatterns.add(new AttrPattern<Boolean>(AttrPattern.KindMode, 3, false));
                        break;
                    default:
                        Logger.warn(TAG, "Invalid mode");
                        return null;
                }
            }
            final Integer type = pattern.getType();
            if (type != null) {
                // Type 1 maps to false and type 2 to true, while type 3 adds no condition; other
                // values reject the rule.
                switch (type) {
                    case 1:
                        attrPatterns.add(new AttrPattern<Boolean>(AttrPattern.KindType, 3, false));
                        break;
                    case 2:
                        attrPatterns.add(new AttrPattern<Boolean>(AttrPattern.KindType, 3, true));
                        break;
                    case 3:
                        break;
                    default:
                        Logger.warn(TAG, "Invalid type");
                        return null;
                }
            }
            final Collection<Bounds> atimes = pattern.getAtime();
            if (atimes != null) {
                for (Bounds bounds : atimes) {
                    int op = toAttrOp(bounds.getOperation());
                    // Time bounds accept ops 1, 2, 4, 5 and 7 but not 3, so config operator 1
                    // rejects the rule here though it is accepted for counts and sizes. Values are
                    // absolute millis from timeAgoMillis.
                    switch (op) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            attrPatterns.add(new AttrPattern<Long>(AttrPattern.KindAtime, op, timeAgoMillis(
                                    bounds.getRightV().intValue(), bounds.getRightU().intValue())));
                            break;
                        case 7:
                            attrPatterns.add(new AttrPattern<Long>(AttrPattern.KindAtime, op,
                                    timeAgoMillis(bounds.getRightV().intValue(), bounds.getRightU().intValue()),
                                    timeAgoMillis(bounds.getLeftV().intValue(), bounds.getLeftU().intValue())));
                            break;
                        default:
                            Logger.warn(TAG, "Invalid conditon op");
                            return null;
                    }
                }
            }
            // Modification time bounds are stored under KindCtime and follow the same rules as the
            // access time block.
            final Collection<Bounds> ctimes = pattern.getMtime();
            if (ctimes != null) {
                for (Bounds bounds : ctimes) {
                    int op = toAttrOp(bounds.getOperation());
                    switch (op) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            attrPatterns.add(new AttrPattern<Long>(AttrPattern.KindCtime, op, timeAgoMillis(
                                    bounds.getRightV().intValue(), bounds.getRightU().intValue())));
                            break;
                        case 7:
                            attrPatterns.add(new AttrPattern<Long>(AttrPattern.KindCtime, op,
                                    timeAgoMillis(bounds.getRightV().intValue(), bounds.getRightU().intValue()),
                                    timeAgoMillis(bounds.getLeftV().intValue(), bounds.getLeftU().intValue())));
                            break;
                        default:
                            Logger.warn(TAG, "Invalid conditon op");
                            return null;
                    }
                }
            }
        }
        return attrPatterns;
    }


    /**
     * Maps inputs 1 through 6 to 5, 7, 6, 8, 9 and 10 in that order; other inputs give 0.
     */
    public static int toFileAttrType(int dirType) {
        int type = 0;
        switch (dirType) {
            case 1:
                type = 5;
                break;
            case 2:
                type = 7;
                break;
            case 3:
                type = 6;
                break;
            case 4:
                type = 8;
                break;
            case 5:
                type = 9;
                break;
            case 6:
                type = 10;
                break;
            default:
                Asserts.checkState(false);
                break;
        }
        return type;
    }
}
