package com.welnetra.b.message;

import com.google.gson.annotations.SerializedName;

/**
 * 消息请求
 */
public class MessageRequest
{
    /** 消息ID */
    @SerializedName(value = "message_id")
    private String messageId;

    /** 用户登录标识 */
    @SerializedName(value = "user_token")
    private String userToken;

    /** 是否有超级权限 */
    @SerializedName(value = "rooted")
    private boolean rooted;

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public void setUserToken(String mUserToken)
    {
        this.userToken = mUserToken;
    }

    /**
     * rooted is a primitive, so it is always serialized, as false when never set. The string
     * fields stay null instead.
     */
    public void setRooted(boolean rooted)
    {
        this.rooted = rooted;
    }
}
