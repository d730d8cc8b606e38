/*
 * Wrapper for the bundled business-type file. getData returns the parsed list, or null when the
 * data key is missing.
 */
package com.fentador.qcdzhapp.bean;

import com.obrilio.zsgs.bean.BusiBean;

import java.util.List;

/**
 * 业务类型列表，解析 assets/businessType.json：{"data":[{busiType,name,resname}...]}。
 */
public class BusiListBean {

    private List<BusiBean> data;

    public List<BusiBean> getData() {
        return data;
    }
}
