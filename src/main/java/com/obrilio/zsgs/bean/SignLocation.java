package com.obrilio.zsgs.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 获取签名位置bean
 */
public class SignLocation {
    
    /**
     * success : true
     * object : [[121,572,194,587,38,"MEMBERSIGN_BDO_8d9b7790-59e6-4ed5-9ccc-7e4b33cb"],[399,449,483,467,12,"HEADSIGN_BDO_8d9b7790-59e6-4ed5-9ccc-7e4b33cb"]]
     * msg : 获取签名位置失败
     */
    
    private boolean success;
    /**
     * Each inner list is one signature box: numbers, then a string id as the sixth element, as in
     * the sample in the class comment, so the elements are read as plain objects.
     */
    private List<List<Object>> object;
    private String msg;
    
    public boolean isSuccess() {
        return success;
    }
    
    public void setSuccess(boolean success) {
        this.success = success;
    }
    
    public String getMsg() {
        // Like QrCodeSignBean, an empty msg gives a fixed failure text instead of null or "".
        return TextUtils.isEmpty(msg) ? "获取签名位置失败" : msg;
    }
    
    public void setMsg(String msg) {
        this.msg = msg;
    }
    
    public void setObject(List<List<Object>> object) {
        this.object = object;
    }
    
    public List<List<Object>> getObject() {
        return object;
    }
}
