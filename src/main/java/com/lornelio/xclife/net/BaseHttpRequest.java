package com.lornelio.xclife.net;

import java.util.HashMap;
import java.util.Map;

public class BaseHttpRequest {

    /**
     * 支付
     *
     * @param orderId  订单id
     * @param userId   用户id
     * @param payType  支付类型
     * @param callback 回调
     * @param <T>      任意对象
     */
    public static <T> void pay(final String orderId,final String userId,final String payType, BaseCallback<T> callback) {
        Map<String, Object> params = new HashMap<String, Object>() {
            {
                put("orderId", orderId);
                put("userId", userId);
                put("payType", payType);
                put("source", "1");
            }
        };
        BaseHttpRequestUtils.Post(Urls.PAY, params, callback);
    }

    /**
     * 支付
     *
     * @param orderId  订单id
     * @param userId   用户id
     * @param callback 回调
     * @param <T>      任意对象
     */
    public static <T> void pay(final String orderId,final String userId, BaseCallback<T> callback) {
        Map<String, Object> params = new HashMap<String, Object>() {
            {
                put("orderId", orderId);
                put("userId", userId);
                put("source", "4");
            }
        };
        BaseHttpRequestUtils.Post(Urls.PAY, params, callback);
    }

    /**
     * 支付结果验证
     *
     * @param resp     支付结果字符串
     * @param callback 回调
     * @param <T>      任意对象
     */
    public static <T> void check(final String resp, BaseCallback<T> callback) {
        Map<String, Object> params = new HashMap<String, Object>() {
            {
                put("resp", resp);
            }
        };
        BaseHttpRequestUtils.Post(Urls.CHECK, params, callback);
    }

    /**
     * 检查更新
     *
     * @param version  当前版本名称
     * @param callback 回调
     * @param <T>      任意对象
     */
    public static <T> void checkUpdate(final String version, BaseCallback<T> callback) {
        Map<String, Object> params = new HashMap<String, Object>() {
            {
                put("appUid", "com.lornelio.xclife");
                put("version", version);
            }
        };
        BaseHttpRequestUtils.Post(Urls.CHECK_UPDATE, params, callback);
    }

    /**
     * 下载
     *
     * @param url      网络地址
     * @param path     下载路径
     * @param callback 回调
     * @param <T>      任意对象
     */
    public static <T> void download(String url, String path, BaseProcessCallback<T> callback) {
        BaseHttpRequestUtils.Get(url, path, callback);
    }
}
