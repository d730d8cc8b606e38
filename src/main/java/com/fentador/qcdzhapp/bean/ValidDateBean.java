/*
 * Data holder whose only content is data.validEndTime. getData returns null when nothing filled
 * the data field, so callers check it before reading.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 证件实名认证的有效期（AppUtils.getValidTerm 的结果）。
 * data.validEndTime 为到期时间的毫秒数（字符串）。
 */
public class ValidDateBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String validEndTime;

        public String getValidEndTime() {
            return validEndTime;
        }
    }
}
