/*
 * Small helpers over android.text.format.Time: one gives the current local time, the other tests
 * whether two epoch-millisecond instants fall on the same calendar day.
 */
package com.welnetra.base.util;

import android.text.format.Time;

public class TimeUtil {
    
    public static Time getNowTime(){
        Time time = new Time();
        time.setToNow();
        return time;
    }
    
    public static boolean isSameDay(long time1, long time2){
        // Both instants are read in UTC, so days split at UTC midnight, not local midnight, and
        // instants an hour apart across it differ.
        Time t1 = new Time("UTC");
        t1.set(time1);
        Time t2 = new Time("UTC");
        t2.set(time2);
        
        if(t1.year == t2.year){
            if(t1.month == t2.month){
                if(t1.monthDay == t2.monthDay){
                    return true;
                }
            }
        }
        
        return false;
    }
}
