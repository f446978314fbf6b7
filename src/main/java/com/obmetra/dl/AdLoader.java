/*
 * Public front for ad loading that hands both construction and load calls to the internal loader,
 * so callers depend only on this class and AdListener.
 */
package com.obmetra.dl;

import android.content.Context;

import com.obmetra.dl.internal.loader.Loader;

public class AdLoader {
    private final Loader loader;
    /**
     * 构造广告加载器
     *
     * @param context     上下文
     */
    public AdLoader(Context context, String placementId, int timeout) {
        this.loader = new com.obmetra.dl.internal.loader.AdLoader(context, placementId, timeout);
    }

    /**
     * 广告请求
     */
    public void load(AdListener listener) {
        loader.load(listener);
    }
}
