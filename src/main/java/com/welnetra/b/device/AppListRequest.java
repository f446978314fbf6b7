package com.welnetra.b.device;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装的应用列表
 */
public class AppListRequest
{
    /** 用户登录标识 */
    @SerializedName(value = "user_token")
    private String user_token;

    /** 应用列表 */
    @SerializedName(value = "applications")
    private List<AppInfo> applications = new ArrayList<>();

    public void setUserToken(String user_token)
    {
        this.user_token = user_token;
    }

    /**
     * Passing null replaces the default empty list, so applications then serializes as absent
     * rather than [].
     */
    public void setApplications(List<AppInfo> applications)
    {
        this.applications = applications;
    }
}
