/*
 * Response for the search by number. Gson maps the capitalised InfoList key onto infoList through
 * @SerializedName, while success and msg keep their own names. The record class has no fields, so
 * each record's contents are ignored.
 */
package com.fentador.qcdzhapp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 已办业务查询结果（zbybinfo）。列表在 JSON 中的键是 "InfoList"，与 CompanyList2 相同。
 */
public class CompanyListByName {

    private boolean success;
    private String msg;
    @SerializedName("InfoList")
    private List<InfoListBean> infoList;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    /** 没有 "InfoList" 键时为 null */
    public List<InfoListBean> getInfoList() {
        return infoList;
    }

    /** 列表中的一条记录；调用方只传递列表，不读取其中字段。 */
    public static class InfoListBean {
    }
}
