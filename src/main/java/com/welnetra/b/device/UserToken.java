package com.welnetra.b.device;

import com.google.gson.annotations.SerializedName;

/**
 * user token
 */
public class UserToken
{
    @SerializedName(value = "user_token")
    private String user_token;

    /**
     * Returns null when the response had no user_token field.
     */
    public String getUserToken()
    {
        return user_token;
    }
}
