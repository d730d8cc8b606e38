/*
 * Enabled-types response: a list of code and display-name pairs. The list and each field stay null
 * unless parsing fills them, since there is no initializer or setter.
 */
package com.fentador.qcdzhapp.bean;

import java.util.List;

/**
 * 已启用的业务类型（getBusiTypeIsEnableNew 的返回值）。
 */
public class BusiInfoBean {

    private List<BusiTypeIsEnableBean> busiTypeIsEnable;

    public List<BusiTypeIsEnableBean> getBusiTypeIsEnable() {
        return busiTypeIsEnable;
    }

    public static class BusiTypeIsEnableBean {
        /** 业务类型代码，如 01 */
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
