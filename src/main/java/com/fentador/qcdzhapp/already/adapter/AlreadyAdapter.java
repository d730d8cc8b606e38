/*
 * Reuses the search-result adapter unchanged, so the grouped done-business lists draw rows and
 * handle button clicks exactly like search results. The constructor only passes the context, data
 * list and layout id to the parent.
 */
package com.fentador.qcdzhapp.already.adapter;

import android.content.Context;

import com.obrilio.zsgs.already.adapter.AlreadySearchAdapter;
import com.obrilio.zsgs.bean.CompanyList2;

import java.util.List;

/**
 * 已办业务列表（按业务类型分组的列表）的适配器。
 * 条目与搜索结果相同（item_child：企业名称、业务类型、状态及核准通知书/营业执照/名称延期等按钮），
 * 所以沿用 AlreadySearchAdapter 的显示和点击处理。context 须为 Activity（部分按钮以 startActivityForResult 打开页面）。
 */
public class AlreadyAdapter extends AlreadySearchAdapter {

    public AlreadyAdapter(Context context, List<CompanyList2.InfoListBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }
}
