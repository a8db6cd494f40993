/*
 * Generic reply envelope of code, msg and typed content, read through ResEnvResponseParser as
 * named by the HttpResponse annotation.
 */
package com.lornelio.xclife.entity;

import com.lornelio.xclife.net.ResEnvResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ResEnvResponseParser.class)
public class ResEnv<T> {
    public int code;
    public String msg;
    public T content;
}
