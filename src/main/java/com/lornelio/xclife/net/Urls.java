/*
 * Endpoint URLs derived from BASE_URL at class load, e.g. PAY is BASE_URL/lianlian/pay/sdk/param;
 * reassigning BASE_URL later leaves them unchanged.
 */
package com.lornelio.xclife.net;

public class Urls {
    public static String BASE_URL = "http://api.example";
    public static String BASE_PAY_URL = BASE_URL+"/lianlian/pay";
    public static String PAY = BASE_PAY_URL + "/sdk/param";// 支付
    public static String CHECK = BASE_PAY_URL + "/sign/check";// 支付结果验证
    public static String CHECK_UPDATE = BASE_URL+"/version/android";// 检查更新

}
