/*
 * Splits the map returned by Alipay's authV2 into fields. resultStatus and memo come straight from
 * the map. The result string is cut on & into key=value pairs, and only auth_code, result_code and
 * alipay_open_id are kept.
 */
package com.fentador.qcdzhapp.login.util;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果解析：AuthTask.authV2 返回的 Map 含 resultStatus、result、memo，
 * 其中 result 形如 success="true"&auth_code="xxx"&result_code="200"&alipay_open_id="xxx"&user_id="xxx"。
 */
public class AuthResult {

    private String resultStatus;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    /**
     * @param rawResult      AuthTask.authV2 的返回值
     * @param removeBrackets 是否去掉 result 中各值两边的双引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // With a null map every field stays null, so every getter returns null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            // Pairs with no = or starting with = are skipped. Only the first = splits a pair, so
            // a="b=c" gives key a and value "b=c".
            int equal = pair.indexOf('=');
            if (equal <= 0) {
                continue;
            }
            String key = pair.substring(0, equal);
            String value = removeBrackets(pair.substring(equal + 1), removeBrackets);
            switch (key) {
                case "auth_code":
                    authCode = value;
                    break;
                case "result_code":
                    resultCode = value;
                    break;
                case "alipay_open_id":
                    alipayOpenId = value;
                    break;
                default:
                    break;
            }
        }
    }

    private String removeBrackets(String str, boolean remove) {
        if (remove && str != null) {
            // Each quote is removed on its own, so "abc gives abc and a lone " gives an empty
            // string.
            if (str.startsWith("\"")) {
                str = str.substring(1);
            }
            if (str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    /**
     * 9000 表示请求处理成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 200 表示授权成功
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * Null unless the result string held an auth_code pair.
     */
    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        // 授权码不写进日志
        return "resultStatus={" + resultStatus + "}; memo={" + memo + "}; resultCode={" + resultCode
                + "}; alipayOpenId={" + alipayOpenId + "}";
    }
}
