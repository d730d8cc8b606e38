package com.fentador.qcdzhapp.already.view;

import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.CompanyListByName;
import com.obrilio.zsgs.bean.CompanyList2;

import java.util.List;

/**
 * 已办业务查询页面的基类，AlreadySearchPresent 通过这些方法把查询结果交回页面。
 */
public abstract class BaseAlreadyActivity extends BaseActivity {

    /**
     * 按企业名称查询成功
     */
    public abstract void searchByNameSuccess(List<CompanyList2.InfoListBean> data);

    /**
     * 按编号查询成功
     */
    public abstract void searchByIdSuccess(List<CompanyListByName.InfoListBean> data);

    /**
     * 查询失败（两种查询共用）
     */
    public abstract void searchByIdFail(String msg);
}
