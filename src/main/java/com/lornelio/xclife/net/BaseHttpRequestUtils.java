package com.lornelio.xclife.net;

import com.lornelio.xclife.common.Runtimes;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaseHttpRequestUtils {

    /**
     * Get请求
     *
     * @param url      接口url
     * @param params   参数
     * @param callback 返回对象
     * @param <T>      任意对象
     * @return 网络请求
     */
    public static <T> Callback.Cancelable Get(String url, Map<String, Object> params, Callback.CommonCallback<T> callback) {
        RequestParams requestParams = new RequestParams(url);
        parseParams(requestParams, params);
        requestParams.setAsJsonContent(true);
        LogUtil.i("网络请求：" + url);
        LogUtil.i("param:" + requestParams.toString());
        return x.http().get(requestParams, callback);
    }


    /**
     * Get请求
     *
     * @param url      接口url
     * @param path     保存路径
     * @param callback 返回对象
     * @param <T>      任意对象
     * @return 网络请求
     */
    public static <T> Callback.Cancelable Get(String url, String path, Callback.CommonCallback<T> callback) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(path);
        LogUtil.i("网络请求：" + url);
        LogUtil.i("param:" + requestParams.toString());
        LogUtil.i("header:" + requestParams.getHeaders().toString());
        return x.http().get(requestParams, callback);
    }

    /**
     * Post请求
     *
     * @param url      接口url
     * @param params   参数
     * @param callback 返回对象
     * @param <T>      任意对象
     * @return 网络请求
     */
    public static <T> Callback.Cancelable Post(String url, Map<String, Object> params, Callback.CommonCallback<T> callback) {
        RequestParams requestParams = new RequestParams(url);
        parseParams(requestParams, params);
        requestParams.setAsJsonContent(true);
        LogUtil.i("网络请求：" + url);
        LogUtil.i("param:" + requestParams.toString());
        return x.http().post(requestParams, callback);
    }

    /**
     * 解析参数
     */
    private static void parseParams(RequestParams requestParams, Map<String, Object> params) {

        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.addParameter(entry.getKey(), entry.getValue());
            }
        }
        requestParams.setHeader("ticket", Runtimes.getTicket());
        requestParams.setHeader("X-Requested-With", "XMLHttpRequest");
    }
}
