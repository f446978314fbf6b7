package com.welnetra.master.utils;

/**
 * 程序占用大小(内部存储和外部存储)
 */
public class PackageSizes {

    /**
     * 内部存储大小
     */
    public long internalSize;

    /**
     * 外部存储大小
     */
    public long externalSize;
    
}
