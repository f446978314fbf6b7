/*
 * Serializable holder for device details: identifiers, SIM country and network codes, OS, kernel
 * and app versions, screen and memory figures, and product build data. Values enter only through
 * setters. Only userAgent, androidId, androidAdid and osVersionName have getters; every other
 * field can be read back only through toString. Unset strings print as null and unset numbers as
 * 0.
 */
package com.obmetra.dl.internal.config;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape; adding,
 * removing or retyping a field changes it, and streams written before the change no longer
 * deserialize.
 */
public class DeviceInfo implements Serializable {
    private String userAgent;
    private String androidId;
    private String androidAdid;

    private String imei;
    private String imsi;
    private String mac;
    /**
     * mcc and mnc are held as ints, so a code written with leading zeros keeps only its numeric
     * value.
     */
    private int mcc;
    private int mnc;
    /**
     * os version
     */
    private int osVersion;

    private String osVersionName;

    private String kernelVersion;

    private int apkVersion;
    private String apkVersionName;
    private int otaVersion;
    private int screenWidth;
    private int screenHeight;
    /**
     * Kept as a float, unlike the integer pixel width and height above.
     */
    private float screenSize;
    /**
     * Stored as text, so whatever unit and format the caller supplies is kept as given.
     */
    private String memoryTotal;
    private String productBrand;
    private String productName;
    private String productModel;
    private String fingerPrint;
    private String buildDate;
    private String serialNumber;


    public String getUserAgent() {
        return userAgent;
    }

    public void setScreenSize(float screenSize) {
        this.screenSize = screenSize;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidAdid() {
        return androidAdid;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    public void setAndroidAdid(String androidAdid) {
        this.androidAdid = androidAdid;
    }

    public String getOsVersionName() {
        return osVersionName;
    }

    public void setApkVersion(int apkVersion) {
        this.apkVersion = apkVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOtaVersion(int otaVersion) {
        this.otaVersion = otaVersion;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setOsVersionName(String osVersionName) {
        this.osVersionName = osVersionName;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    public void setMemoryTotal(String memoryTotal) {
        this.memoryTotal = memoryTotal;
    }

    public void setProductBrand(String productBrand) {
        this.productBrand = productBrand;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Writes one name:value line per field in declaration order, with a newline after every line
     * including the last. The output holds identifiers such as imei, mac and serialNumber, so
     * anywhere it is logged carries them too.
     */
    @Override
    public String toString() {
        return "userAgent:" + userAgent
                + "\nandroidId:" + androidId
                + "\nandroidAdid:" + androidAdid
                + "\nimei:" + imei
                + "\nimsi:" + imsi
                + "\nmac:" + mac
                + "\nmcc:" + mcc
                + "\nmnc:" + mnc
                + "\nosVersion:" + osVersion
                + "\nosVersionName:" + osVersionName
                + "\nkernelVersion:" + kernelVersion
                + "\napkVersion:" + apkVersion
                + "\napkVersionName:" + apkVersionName
                + "\notaVersion:" + otaVersion
                + "\nscreenWidth:" + screenWidth
                + "\nscreenHeight:" + screenHeight
                + "\nscreenSize:" + screenSize
                + "\nmemoryTotal:" + memoryTotal
                + "\nproductBrand:" + productBrand
                + "\nproductName:" + productName
                + "\nproductModel:" + productModel
                + "\nfingerPrint:" + fingerPrint
                + "\nbuildDate:" + buildDate
                + "\nserialNumber:" + serialNumber
                + "\n";
    }
}
