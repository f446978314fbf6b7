package com.welnetra.b.device;

import com.google.gson.annotations.SerializedName;

/**
 * 系统数据结构
 */
public class DeviceInfo
{
    /** 用户登录标识 */
    @SerializedName(value = "user_token")
    private String user_token;

    /** android ID */
    @SerializedName(value = "android_id")
    private String android_id;

    /** IMEI */
    @SerializedName(value = "imei")
    private String imei;

    /** IMSI */
    @SerializedName(value = "imsi")
    private String imsi;

    /** Wi-Fi MAC地址 */
    @SerializedName(value = "wifi_mac")
    private String wifi_mac;

    /** 基带 */
    @SerializedName(value = "baseband")
    private String baseband;

    /** cpu */
    @SerializedName(value = "cpu")
    private String cpu;

    /** 内存大小 */
    @SerializedName(value = "ram_size")
    private long ram_size;

    /** 系统 SDK 级别 */
    @SerializedName(value = "os_sdk_level")
    private int os_sdk_level;

    /** 型号 */
    @SerializedName(value = "model")
    private String model;

    /** 屏幕尺寸 */
    @SerializedName(value = "screen_inch")
    private String screen_inch;

    /** 屏幕长边像素 */
    @SerializedName(value = "screen_longside")
    private int screen_longside;

    /** 屏幕短边像素 */
    @SerializedName(value = "screen_shortside")
    private int screen_shortside;

    /** serial */
    @SerializedName(value = "serial")
    private String serial;

    /** 发布版本 */
    @SerializedName(value = "publish")
    private String publish;

    /** 渠道号 */
    @SerializedName(value = "channel")
    private String channel;

    /** 系统语言 */
    @SerializedName(value = "language")
    private String language;

    /** 时区 */
    @SerializedName(value = "timezone")
    private String timezone;

    /** build seqence */
    @SerializedName(value = "bseq")
    private String bseq;

    /** 用户是否选择允许使用统计 */
    @SerializedName(value = "user_statistic")
    private Boolean userStatistic;
    
    /** 用户hash */
    @SerializedName(value="user_hash")
    private String userHash;
    
    /** 是否rooted*/
    @SerializedName(value = "rooted")
    private Boolean rooted;

    /**
     * The setters use camelCase names, but the fields and JSON keys are snake_case, so the setter
     * name does not match the key sent.
     */
    public void setUserToken(String user_token)
    {
        this.user_token = user_token;
    }

    public void setAndroidId(String android_id)
    {
        this.android_id = android_id;
    }

    public void setImei(String imei)
    {
        this.imei = imei;
    }

    public void setImsi(String imsi)
    {
        this.imsi = imsi;
    }

    public void setWifiMac(String wifi_mac)
    {
        this.wifi_mac = wifi_mac;
    }

    public void setCpu(String cpu)
    {
        this.cpu = cpu;
    }

    /**
     * ram_size, os_sdk_level and both screen sizes are primitives, so they are sent as 0 when
     * never set.
     */
    public void setRamSize(long ram_size)
    {
        this.ram_size = ram_size;
    }

    public void setOsSdkLevel(int os_sdk_level)
    {
        this.os_sdk_level = os_sdk_level;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public void setScreenInch(String screen_inch)
    {
        this.screen_inch = screen_inch;
    }

    /**
     * The long and short sides are set independently. Nothing here checks that the long side is
     * the larger one.
     */
    public void setScreenShortside(int screen_shortside)
    {
        this.screen_shortside = screen_shortside;
    }
    
    public void setScreenLongside(int screen_longside)
    {
        this.screen_longside = screen_longside;
    }

    public void setBaseband(String baseband)
    {
        this.baseband = baseband;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public void setPublish(String publish)
    {
        this.publish = publish;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setTimezone(String timezone)
    {
        this.timezone = timezone;
    }

    public void setBseq(String bseq)
    {
        this.bseq = bseq;
    }

    /**
     * This takes a primitive that is boxed into the Boolean field, so once set, user_statistic is
     * never null. Until then it is null and may be left out.
     */
    public void setUserStatistic(boolean userStatistic)
    {
        this.userStatistic = userStatistic;
    }

	public void setUserHash(String userHash) {
		this.userHash = userHash;
	}
}
