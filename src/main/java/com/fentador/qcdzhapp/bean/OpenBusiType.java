/*
 * One saved entry, parsed with Gson by the done-business page. That page skips an entry whose
 * busiType is null.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 已开启的业务类型，对应 "open_busiType" 中保存的一项（busiType、name）。
 */
public class OpenBusiType {

    private String busiType;
    private String name;

    public String getBusiType() {
        return busiType;
    }

    public String getName() {
        return name;
    }
}
