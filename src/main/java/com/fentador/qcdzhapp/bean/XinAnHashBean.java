/*
 * Polling response for a pending signature hash. result_code, msg and data come straight from the
 * response. getResult_code and getResultCode return the same field, as do getHash_id and
 * getHashId, so either naming style reads identical values.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 信安签名待签 hash 的轮询结果。result_code 为 "0X00000000" 且 msg 为 "已获取hash值" 时 data 有效。
 * 两套调用方分别用下划线和驼峰形式的 getter，两种都提供。
 */
public class XinAnHashBean {

    private String result_code;
    private String msg;
    private DataBean data;

    public String getResult_code() {
        return result_code;
    }

    public String getResultCode() {
        return result_code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String hash;
        private String hash_id;

        public String getHash() {
            return hash;
        }

        public String getHash_id() {
            return hash_id;
        }

        public String getHashId() {
            return hash_id;
        }
    }
}
