package com.welnetra.b.response;

import com.google.gson.annotations.SerializedName;

/**
 * API 返回结构，用于描述 API 执行结果 { "error": ..., "msg": ..., "data": { } }
 */
public class ApiResponse<T>
{
    /** 错误码 */
    @SerializedName(value = "error")
    private int error;

    /** 返回消息 */
    @SerializedName(value = "msg")
    private String msg;

    /** 返回用户自定义数据 */
    @SerializedName(value = "data")
    private T data;

    /**
     * Gson leaves fields missing from the JSON at their defaults: data and msg stay null and error
     * stays 0.
     */
    public T getData()
    {
        return data;
    }

    public int getError()
    {
        return error;
    }

    public String getMsg()
    {
        return msg;
    }
}
