package com.obmetra.dl;

import java.util.List;

/**
 * 广告请求监听
 */
public interface AdListener {
    /**
     * 广告请求成功
     */
    void onLoaded(List<AdRequest> ads, String loaderId);

    /**
     * 广告请求失败
     */
    void onError(AdException error, String loaderId);
}
