/*
 * Shared response codes, default messages and push credentials; MainActivity compares the server's
 * code field with RES_CODE_OK.
 */
package com.lornelio.xclife.common;

public class Constants {
    public static final int RES_CODE_OK = 200;
    public static final int RES_CODE_ERROR = 500;
    public static final String DEF_SUCC_MSG = "操作成功";
    public static final String DEF_FAIL_MSG = "操作失败";

    public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";


}
