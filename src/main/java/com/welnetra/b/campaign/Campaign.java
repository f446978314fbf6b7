package com.welnetra.b.campaign;

import com.google.gson.annotations.SerializedName;

/**
 * 活动
 */
public class Campaign
{
    /** 活动ID */
    @SerializedName(value = "campaign_id")
    private String campaignId;

    /** 活动类型 */
    @SerializedName(value = "campaign_type")
    private String type;

    /** 活动标题 */
    @SerializedName(value = "title")
    private String title;

    /** 活动内容 */
    @SerializedName(value = "content")
    private String content;

    /** 活动链接 */
    @SerializedName(value = "link")
    private String link;

    /** 活动开始时间 */
    @SerializedName(value = "start_date")
    private String startDate;

    /** 活动结束时间 */
    @SerializedName(value = "end_date")
    private String endDate;

    /** 入口 */
    @SerializedName(value = "entry")
    private String entry;

    /** 展现方式 */
    @SerializedName(value = "campaign_display")
    private String display;

    /** 打开方式 */
    @SerializedName(value = "open_with")
    private String openWith;

    /**
     * Every field is kept as the raw JSON string, including start_date and end_date, which are not
     * parsed. A field missing from the response reads as null.
     */
    public String getCampaignId()
    {
        return campaignId;
    }

    /**
     * type and display map to campaign_type and campaign_display, so the Java names differ from
     * the JSON keys.
     */
    public String getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public String getContent()
    {
        return content;
    }

    public String getLink()
    {
        return link;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public String getEntry()
    {
        return entry;
    }

    public String getDisplay()
    {
        return display;
    }

    public String getOpenWith()
    {
        return openWith;
    }
}
