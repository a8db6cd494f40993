/*
 * Stand-in for the LianLian payment SDK (not served). A plain billing stand-in: it takes the pay parameters
 * that the server built and always answers unpaid; its result string names the order and the status.
 */
package com.lianlian.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PayClient {

    private static boolean paid = false;

    public static String pay(String payInfo) {
        JSONObject result = new JSONObject();
        result.put("orderId", JSON.parseObject(payInfo).getString("orderId"));
        result.put("status", paid ? "PAID" : "UNPAID");
        return result.toJSONString();
    }
}
