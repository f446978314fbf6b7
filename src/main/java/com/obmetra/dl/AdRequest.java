/*
 * Mutable holder for the targeting and descriptive fields of one ad. Every instance starts with
 * the ADSERVER source, and callers fill in the rest through setters. Of these fields, only
 * priority can be read back here, as a public field.
 */
package com.obmetra.dl;

import com.obmetra.dl.internal.config.AdSource;

public class AdRequest {

    private AdSource adSource;
    private int timeout;
    private String title;
    public int priority;
    private String category;
    private String pkg;
    private String region;
    private String language;
    private String platform;
    private String version;
    private String campaign;

    public AdRequest() {
        // No setter here changes the source, so every request built through this class stays on
        // ADSERVER.
        this.adSource = AdSource.ADSERVER;
    }

    /**
     * 设置广告最大超时
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 设置广告的标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 设置应用包
     */
    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * 设置应用分类
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * 设置广告区域
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * 设置广告语言
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 设置广告平台
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * 设置广告版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 设置广告项目
     */
    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    @Override
    public String toString() {
        // Only title and pkg appear, e.g. "title=Foo||pkg=com.example"; unset fields print as
        // "null".
        return "title=" + title + "||pkg=" + pkg;
    }
}
