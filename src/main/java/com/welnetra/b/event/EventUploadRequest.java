package com.welnetra.b.event;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 批量缓存打点请求数据
 */
public class EventUploadRequest
{
    /** 用户登录标识 */
    @SerializedName(value = "user_token")
    private String userToken;

    /** 批量打点数据 */
    @SerializedName(value = "events")
    private List<EventRecord> events;

    public void setUserToken(String userToken)
    {
        this.userToken = userToken;
    }

    /**
     * The list is stored by reference, so changes the caller makes before serialization reach the
     * request.
     */
    public void setEvents(List<EventRecord> events)
    {
        this.events = events;
    }
}
