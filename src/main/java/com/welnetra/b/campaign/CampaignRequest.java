package com.welnetra.b.campaign;

import com.google.gson.annotations.SerializedName;

/**
 * 活动列表请求数据结构
 */
public class CampaignRequest
{
    /** 当前活动 */
    @SerializedName(value = "current_campaign")
    private String currentCampaign;

    /** 界面语言，如 en_us */
    @SerializedName(value = "lang")
    private String lang;

    /** 用户登录标识 */
    @SerializedName(value = "user_token")
    private String userToken;

    /**
     * A field that is never set stays null, and Gson leaves null fields out of the JSON by
     * default.
     */
    public void setCurrentCampaign(String currentCampaign)
    {
        this.currentCampaign = currentCampaign;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public void setUserToken(String mUserToken)
    {
        this.userToken = mUserToken;
    }
}
