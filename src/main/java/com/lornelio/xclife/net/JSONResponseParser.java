/*
 * xUtils response parser that logs each JSON body and decodes it with fastjson into the requested
 * result type, held as a JSONObj.
 */
package com.lornelio.xclife.net;

import com.alibaba.fastjson.JSON;
import com.lornelio.xclife.entity.JSONObj;

import java.lang.reflect.Type;

import org.xutils.common.util.LogUtil;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JSONResponseParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        LogUtil.i("接口返回json字符串 : " + result);
        JSONObj jsonObj;
        // Parse errors are logged then rethrown, so the request fails rather than returning null.
        try {
            jsonObj = JSON.parseObject(result, resultType);
        } catch (Exception e) {
            LogUtil.e("JSON转换失败", e);
            throw e;
        }
        return jsonObj;
    }
}
