/*
 * Shows the current user's finished business as collapsible sections, one per business type.
 * initView builds them from eleven addGroup calls into an ordered map. initOpenTypes then hides
 * the sections whose type is missing from the saved open_busiType list and renames the rest.
 * Tapping a title either collapses its section or calls load, which posts the list query and, in a
 * Handler callback, fills that group's list and opens it. refreshLoginState runs on every resume
 * or unhide: it switches between the login prompt and the data view, and collapses every section
 * when the saved token changes. shownToken also lets late responses be discarded.
 */
package com.fentador.qcdzhapp.already.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.already.adapter.AlreadyAdapter;
import com.fentador.qcdzhapp.base.BaseFragment;
import com.fentador.qcdzhapp.bean.OpenBusiType;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.MyListView;
import com.google.gson.Gson;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.CompanyList2;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.bean.UserBean;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 已办业务：按业务类型分组列出当前用户已办理的业务。
 * 每个类型一个标题（点击展开/收起）和一个列表；展开时向 zbybinfo 查询该类型的业务。
 * 只显示已开启的业务类型（登录配置中的 open_busiType）；未登录时显示登录入口。
 */
public class AlreadyFragment2 extends BaseFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_mcdj)
    TextView tvMcdj;
    @BindView(R.id.MyListView_mcdj)
    MyListView listViewMcdj;
    @BindView(R.id.tv_sldj)
    TextView tvSldj;
    @BindView(R.id.MyListView_sldj)
    MyListView listViewSldj;
    @BindView(R.id.tv_jydj)
    TextView tvJydj;
    @BindView(R.id.MyListView_jydj)
    MyListView listViewJydj;
    @BindView(R.id.tv_bmdj)
    TextView tvBmdj;
    @BindView(R.id.MyListView_bmdj)
    MyListView listViewBmdj;
    @BindView(R.id.tv_bgdj)
    TextView tvBgdj;
    @BindView(R.id.MyListView_bgdj)
    MyListView listViewBgdj;
    @BindView(R.id.tv_qsz)
    TextView tvQsz;
    @BindView(R.id.MyListView_qsz)
    MyListView listViewQsz;
    @BindView(R.id.tv_qsz2)
    TextView tvQsz2;
    @BindView(R.id.MyListView_qsz2)
    MyListView listViewQsz2;
    @BindView(R.id.tv_zqr)
    TextView tvZqr;
    @BindView(R.id.MyListView_zqr)
    MyListView listViewZqr;
    @BindView(R.id.tv_zxdj)
    TextView tvZxdj;
    @BindView(R.id.MyListView_zxdj)
    MyListView listViewZxdj;
    @BindView(R.id.tv_jyzx)
    TextView tvJyzx;
    @BindView(R.id.MyListView_jyzx)
    MyListView listViewJyzx;
    @BindView(R.id.btn_login)
    TextView btnLogin;
    @BindView(R.id.ll_unLogin)
    LinearLayout llUnLogin;
    @BindView(R.id.tv_zzhm)
    TextView tvZzhm;
    @BindView(R.id.MyListView_zzhm)
    MyListView listViewZzhm;
    @BindView(R.id.data_view)
    ScrollView dataView;
    @BindView(R.id.ll_mc)
    LinearLayout llMc;
    @BindView(R.id.ll_zzhm)
    LinearLayout llZzhm;
    @BindView(R.id.ll_sl)
    LinearLayout llSl;
    @BindView(R.id.ll_gtjy)
    LinearLayout llGtjy;
    @BindView(R.id.ll_bm)
    LinearLayout llBm;
    @BindView(R.id.ll_bg)
    LinearLayout llBg;
    @BindView(R.id.ll_qsz)
    LinearLayout llQsz;
    @BindView(R.id.ll_qsz2)
    LinearLayout llQsz2;
    @BindView(R.id.ll_zqr)
    LinearLayout llZqr;
    @BindView(R.id.ll_zx)
    LinearLayout llZx;
    @BindView(R.id.ll_jyzx)
    LinearLayout llJyzx;

    /**
     * These codes are the busiType values sent to the server and matched against open_busiType
     * entries and against each returned record's busiType. Each code belongs to exactly one
     * section in initView.
     */
    private static final String TYPE_MC = "01";
    private static final String TYPE_SL = "02";
    private static final String TYPE_BG = "03";
    private static final String TYPE_ZX = "04";
    private static final String TYPE_BM = "08";
    private static final String TYPE_QSZ = "11";
    private static final String TYPE_JYZX = "12";
    private static final String TYPE_ZZHM = "21";
    private static final String TYPE_GTJYDJ = "23";
    private static final String TYPE_QSZ2 = "33";
    private static final String TYPE_ZQR = "34";

    /**
     * Set in onCreateView and nulled in onDestroyView, so a null value also tells a pending load
     * callback that the view is gone.
     */
    private Unbinder unbinder;
    /**
     * Created lazily on the first showDialog and dropped in onDestroyView, so the next view builds
     * a new dialog with the Activity current at that time.
     */
    private LoadingDialog dialog;
    /**
     * 业务类型 -> 分组，按页面顺序
     */
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /**
     * 上次显示数据时的 token；换了用户（或退出）时收起全部分组
     */
    private String shownToken;

    /**
     * 一个业务类型的标题、列表及其数据
     */
    private static class Group {
        String busiType;
        int icon;
        LinearLayout parent;
        TextView title;
        MyListView listView;
        /**
         * The adapter holds this same list instance, so showOpen and showClosed change it in place
         * and then notify. Assigning a new list here would leave the adapter showing the old one.
         */
        List<CompanyList2.InfoListBean> data = new ArrayList<>();
        AlreadyAdapter adapter;
        /**
         * True only after a load that returned at least one matching record. A title click uses it
         * to choose between collapsing and loading.
         */
        boolean open;
    }

    @Override
    protected int setViewId() {
        return R.layout.fragment_already_done;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding has to happen here: BaseFragment.onViewCreated calls initView only after
        // onCreateView returns, and initView uses the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle.setText("已办业务");
        // 状态栏占位
        View statusBar = getView() == null ? null : getView().findViewById(R.id.view);
        if (statusBar != null) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = BaseUtil.getInstance().getStatusBarHeight(getContext());
            statusBar.setLayoutParams(params);
        }
        // 作为独立 App 时这是首页，不需要返回
        ivBack.setVisibility(GsConfig.isApp ? View.INVISIBLE : View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        btnLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // initView runs each time a view is created, so the map is cleared before the groups are
        // rebuilt against the newly bound views.
        groups.clear();
        addGroup(TYPE_MC, R.drawable.wh_name_register, llMc, tvMcdj, listViewMcdj);
        addGroup(TYPE_SL, R.drawable.wh_start_register, llSl, tvSldj, listViewSldj);
        addGroup(TYPE_GTJYDJ, R.drawable.gtjy_already, llGtjy, tvJydj, listViewJydj);
        addGroup(TYPE_BM, R.drawable.bm_already, llBm, tvBmdj, listViewBmdj);
        addGroup(TYPE_BG, R.drawable.wh_change_register_icon, llBg, tvBgdj, listViewBgdj);
        addGroup(TYPE_QSZ, R.drawable.qsz_already, llQsz, tvQsz, listViewQsz);
        addGroup(TYPE_QSZ2, R.drawable.qsz_already, llQsz2, tvQsz2, listViewQsz2);
        addGroup(TYPE_ZQR, R.drawable.creditor_icon, llZqr, tvZqr, listViewZqr);
        addGroup(TYPE_ZX, R.drawable.wh_unregister_icon, llZx, tvZxdj, listViewZxdj);
        addGroup(TYPE_JYZX, R.drawable.jyzx_icon, llJyzx, tvJyzx, listViewJyzx);
        addGroup(TYPE_ZZHM, R.drawable.name_no_check_icon, llZzhm, tvZzhm, listViewZzhm);
        // Must run after every addGroup, because it walks the map to hide or rename sections. With
        // no saved config, each section keeps the visibility the layout gives it.
        initOpenTypes();
    }

    private void addGroup(String busiType, int icon, LinearLayout parent, TextView title, MyListView listView) {
        Group group = new Group();
        group.busiType = busiType;
        group.icon = icon;
        group.parent = parent;
        group.title = title;
        group.listView = listView;
        // 条目里的按钮会以 startActivityForResult 打开页面，所以用 Activity 作 context
        group.adapter = new AlreadyAdapter(getActivity(), group.data, R.layout.item_child);
        listView.setAdapter(group.adapter);
        // Default title is the standard name for the code; initOpenTypes may replace it with the
        // configured name.
        title.setText(Constant.getBusiTypeByCode(busiType));
        // Every section starts collapsed, with an empty list and the right-arrow icon after the
        // type icon.
        showClosed(group);
        // LinkedHashMap keeps insertion order, so later loops visit sections in the same order as
        // these addGroup calls.
        groups.put(busiType, group);
    }

    /**
     * 按 open_busiType（[{busiType, name}]）显示已开启的类型并使用其名称；没有该配置时全部显示。
     */
    private void initOpenTypes() {
        // Expected to be JSON array text such as [{"busiType":"01","name":"..."}]. An empty or
        // missing value returns early and hides nothing.
        String openBusiType = SystemUtil.getSharedString("open_busiType");
        LogUtil.e("已经开启的业务：" + openBusiType);
        if (TextUtils.isEmpty(openBusiType)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(openBusiType);
            Map<String, String> open = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                // Entries without a busiType are skipped. If two entries share a busiType, the
                // name of the later one wins.
                OpenBusiType type = new Gson().fromJson(array.getJSONObject(i).toString(), OpenBusiType.class);
                if (type != null && type.getBusiType() != null) {
                    open.put(type.getBusiType(), type.getName());
                }
            }
            for (Group group : groups.values()) {
                // A configured entry with an empty name still shows its section but keeps the
                // default title.
                if (open.containsKey(group.busiType)) {
                    group.parent.setVisibility(View.VISIBLE);
                    String name = open.get(group.busiType);
                    if (!TextUtils.isEmpty(name)) {
                        group.title.setText(name);
                    }
                } else {
                    group.parent.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showMsg("获取业务状态失败");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login may have changed on another page, so the state is checked again every time the
        // fragment resumes.
        refreshLoginState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the tab dismisses any spinner from a pending load; the response is still
            // processed when it arrives.
            closeDialog();
        } else {
            refreshLoginState();
        }
    }

    /**
     * 登录状态可能在别的页面改变，每次显示时重新判断
     */
    private void refreshLoginState() {
        // Returns early when the views are not bound, either before onCreateView or after unbind.
        if (llUnLogin == null) {
            return;
        }
        boolean isLogin = SystemUtil.getSharedBoolean("isLogin", false);
        String token = SystemUtil.getSharedString("token");
        // Example: user A logs out and user B logs in. B's token differs from shownToken, so A's
        // opened lists are cleared before B sees the page. A token that becomes empty also counts
        // as a change.
        if (!TextUtils.equals(token, shownToken)) {
            // 换了用户，之前展开的数据不再属于当前用户
            for (Group group : groups.values()) {
                showClosed(group);
            }
            shownToken = token;
        }
        // Visibility follows the isLogin flag alone; the token only decides whether sections are
        // collapsed.
        if (isLogin) {
            llUnLogin.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
        } else {
            llUnLogin.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.tv_mcdj, R.id.tv_sldj, R.id.tv_jydj, R.id.tv_bmdj, R.id.tv_bgdj, R.id.tv_qsz, R.id.tv_qsz2,
            R.id.tv_zqr, R.id.tv_zxdj, R.id.tv_jyzx, R.id.tv_zzhm, R.id.btn_login, R.id.tv_find})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.btn_login) {
            CommonUtil.getInstance().login(getActivity(), null);
            return;
        }
        if (id == R.id.tv_find) {
            if (!SystemUtil.getSharedBoolean("isLogin", false)) {
                ToastUtil.getInstance().showMsg("请登录后再操作");
                return;
            }
            startActivity(new Intent(getActivity(), AlreadySearchActivity.class));
            return;
        }
        // Any other id must be a section title. The matching group collapses if it is open and
        // reloads if it is closed, so every expand fetches fresh data.
        for (Group group : groups.values()) {
            if (group.title.getId() == id) {
                if (group.open) {
                    showClosed(group);
                } else {
                    load(group);
                }
                return;
            }
        }
    }

    /**
     * Empties the shared list before hiding it, so a later open never shows rows from an earlier
     * load or an earlier user.
     */
    private void showClosed(Group group) {
        group.open = false;
        group.data.clear();
        group.adapter.notifyDataSetChanged();
        group.listView.setVisibility(View.GONE);
        group.title.setCompoundDrawablesWithIntrinsicBounds(group.icon, 0, R.drawable.right_icon, 0);
    }

    /**
     * Replaces the adapter's rows with the filtered records and switches the trailing icon to the
     * down arrow.
     */
    private void showOpen(Group group, List<CompanyList2.InfoListBean> list) {
        group.open = true;
        group.data.clear();
        group.data.addAll(list);
        group.adapter.notifyDataSetChanged();
        group.listView.setVisibility(View.VISIBLE);
        group.title.setCompoundDrawablesWithIntrinsicBounds(group.icon, 0, R.drawable.down_icon, 0);
    }

    /**
     * 查询该业务类型的已办业务：zbybinfo，参数 id（用户 id）、token、busiType、signData=1。
     * 返回 {success, msg, InfoList:[...]}，InfoList 也可能是一个 JSON 数组文本。
     */
    @SuppressLint("HandlerLeak")
    private void load(final Group group) {
        // A missing or unparsable saved user leaves user null, which is treated the same as being
        // logged out.
        UserBean.EntUserBean user = null;
        try {
            user = new Gson().fromJson(SystemUtil.getSharedString("user"), UserBean.EntUserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user == null || !SystemUtil.getSharedBoolean("isLogin", false)) {
            ToastUtil.getInstance().showMsg("请登录后再操作");
            return;
        }
        showDialog();
        String url = AppUtils.getInstance().getUrl(Api.COMPANYLIST);
        HashMap<String, String> params = new HashMap<>(4);
        params.put("id", user.getId());
        params.put("token", SystemUtil.getSharedString("token"));
        params.put("busiType", group.busiType);
        params.put("signData", "1");
        LogUtil.e("已办业务查询：" + url + "，业务类型：" + group.busiType);
        // Captures the token at request time, so the callback can tell whether the user changed
        // while the request was in flight.
        final String token = shownToken;
        // The Handler is created on the thread that runs the click, which is the main thread, so
        // handleMessage runs there and may touch views.
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is dismissed before the staleness check, so the spinner never stays
                // up for a response that is then dropped.
                closeDialog();
                // 页面已销毁或期间换了用户：丢弃结果
                if (unbinder == null || !TextUtils.equals(token, shownToken)) {
                    return;
                }
                String value = msg.getData().getString("value");
                LogUtil.e("已办业务查询结果：" + value);
                // Any what other than 1 counts as failure; value is shown as the message when it
                // is present.
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg(TextUtils.isEmpty(value) ? "查询失败，请稍后再试" : value);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(value);
                    Object infoList = object.opt("InfoList");
                    // Example: {"success":true,"InfoList":"[{...}]"} carries the list as text. It
                    // is replaced with a real array, or an empty one for "", so Gson can map it to
                    // a list.
                    if (infoList instanceof String) {
                        String text = (String) infoList;
                        object.put("InfoList", TextUtils.isEmpty(text) ? new JSONArray() : new JSONArray(text));
                    }
                    CompanyList2 result = new Gson().fromJson(object.toString(), CompanyList2.class);
                    if (!result.isSuccess()) {
                        ToastUtil.getInstance().showMsg(TextUtils.isEmpty(result.getMsg()) ? "查询失败" : result.getMsg());
                        return;
                    }
                    List<CompanyList2.InfoListBean> list = new ArrayList<>();
                    if (result.getInfoList() != null) {
                        for (CompanyList2.InfoListBean bean : result.getInfoList()) {
                            // 只列出本类型的业务
                            if (bean != null && TextUtils.equals(group.busiType, bean.getBusiType())) {
                                list.add(bean);
                            }
                        }
                    }
                    // When no records match, the section stays closed instead of opening as an
                    // empty list.
                    if (list.isEmpty()) {
                        ToastUtil.getInstance().showMsg("暂无已办业务");
                        showClosed(group);
                    } else {
                        showOpen(group, list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showMsg("数据异常");
                }
            }
        });
    }

    /**
     * One dialog is reused across loads; show is called even when the dialog is already showing.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity(), "加载中");
        }
        dialog.show();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses and drops the dialog, so the next view creates a fresh one.
        closeDialog();
        dialog = null;
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            // Nulling unbinder makes pending load callbacks return without touching views.
            unbinder = null;
        }
    }
}
