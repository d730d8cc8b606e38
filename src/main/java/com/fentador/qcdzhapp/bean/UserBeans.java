/*
 * Used only for the multi-account form of entUser. Each entry exposes just the username, and the
 * list is null when entuserList is missing.
 */
package com.fentador.qcdzhapp.bean;

import java.util.List;

/**
 * 一个登录凭据对应多个账号时返回的 entUser：{"entuserList":[{username...}...]}。
 * 只有一个账号时 entUser 直接是一个 EntuserListBean。
 */
public class UserBeans {

    private List<EntuserListBean> entuserList;

    public List<EntuserListBean> getEntuserList() {
        return entuserList;
    }

    public static class EntuserListBean {
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
