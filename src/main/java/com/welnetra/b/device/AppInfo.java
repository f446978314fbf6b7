package com.welnetra.b.device;

import com.google.gson.annotations.SerializedName;

/**
 * 已安装应用信息
 */
public class AppInfo
{
    /** 包名 */
    @SerializedName(value = "pkg_name")
    private String pkgName;

    /** 版本号 */
    @SerializedName(value = "version_code")
    private Integer versionCode;

    public void setPkgName(String pkgName)
    {
        this.pkgName = pkgName;
    }

    /**
     * Integer rather than int, so an unset version code stays null instead of becoming 0.
     */
    public void setVersionCode(Integer versionCode)
    {
        this.versionCode = versionCode;
    }
}
