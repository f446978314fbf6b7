package com.welnetra.b.event;

import com.google.gson.annotations.SerializedName;

/**
 * 事件打点数据
 */
public class EventRecord
{
    /** 日志时间，时间戳 */
    @SerializedName(value = "log_time")
    private long logTime;

    /** 事件类型 */
    @SerializedName(value = "event_type")
    private int eventType;

    public long getLogTime()
    {
        return logTime;
    }

    /**
     * The time unit is whatever the caller passes and is not checked. eventType stays 0 until set.
     */
    public void setLogTime(long logTime)
    {
        this.logTime = logTime;
    }

    public void setEventType(int eventType)
    {
        this.eventType = eventType;
    }
}
