/*
 * fastjson JSON object type whose xUtils HTTP responses are decoded by JSONResponseParser.
 */
package com.lornelio.xclife.entity;

import com.alibaba.fastjson.JSONObject;
import com.lornelio.xclife.net.JSONResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JSONResponseParser.class)
public class JSONObj extends JSONObject {
}
