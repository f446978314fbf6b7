package com.welnetra.b.version;

import com.google.gson.annotations.SerializedName;

/**
 * 更新检查请求数据
 */
public class VersionRequest
{
    /** token */
    @SerializedName(value = "token")
    private String token;

    /** 检查更新的程序 */
    @SerializedName(value = "pkg")
    private String pkg;

    /** 版本名 */
    @SerializedName(value = "version")
    private String version;

    /** 版本号 */
    @SerializedName(value = "version_code")
    private int versionCode;

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * versionCode is a primitive int, so it is sent as 0 when unset. The token, pkg and version
     * strings stay null until they are set.
     */
    public void setVersionCode(int versionCode)
    {
        this.versionCode = versionCode;
    }

    public void setPkg(String pkg)
    {
        this.pkg = pkg;
    }
}
