/*
 * Immutable event value: both fields are final and set once in the constructor, so a posted
 * instance cannot change while subscribers read it.
 */
package com.fentador.qcdzhapp.bean;

/**
 * EventBus 事件：点击业务入口时发出，MainActivity 收到后按 busiType 打开对应业务页。
 */
public class WebInfo {

    /** 业务页地址 */
    private final String url;
    /** 业务类型代码 */
    private final String busiType;

    public WebInfo(String url, String busiType) {
        this.url = url;
        this.busiType = busiType;
    }

    public String getBusiType() {
        return busiType;
    }
}
