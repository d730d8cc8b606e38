/*
 * Response listing matched accounts: success and msg, plus pairs of id and username. usernameList
 * stays null when the key is absent, which is different from an empty list.
 */
package com.fentador.qcdzhapp.bean;

import java.util.List;

/**
 * 按手机号和证件号查到的账号（selectUsername 的返回值）。
 */
public class ResetPasswordUsers {

    private boolean success;
    private String msg;
    private List<UsernameListBean> usernameList;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<UsernameListBean> getUsernameList() {
        return usernameList;
    }

    public static class UsernameListBean {
        private String id;
        private String username;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }
    }
}
