/*
 * Results that EditTextCheck reports to its owner after each text change.
 */
package com.obrilio.zsgs.utils;

public interface EditTextCallBack {

    //全部填写且两次输入一致
    public void etCallBack(Boolean isSuccess);

    public void isEqual(Boolean isSuccess);

    public void isFull(Boolean isSuccess);
}
