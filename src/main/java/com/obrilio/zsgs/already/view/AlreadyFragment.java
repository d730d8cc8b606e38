/*
 * Shows the business types the user has opened, each as a tappable row, and opens a web page for
 * the tapped type. initView reads a JSON array from shared preferences and adds one AlreadyView to
 * llParent for each recognized type code, with the fragment as each row's listener. onResume
 * switches between a login prompt and that list based on the stored login flag. viewClick starts
 * WebViewActivity with the row's type. The fragment also hides a search button and sizes a status
 * bar spacer, both looked up through the host activity.
 */
package com.obrilio.zsgs.already.view;

import com.fentador.qcdzhapp.already.view.AlreadySearchActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.obrilio.zsgs.R;
import com.obrilio.zsgs.already.i.AlreadyLister;
import com.fentador.qcdzhapp.base.BaseFragment;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.Constant;
import com.fentador.qcdzhapp.bean.OpenBusiType;
import com.obrilio.zsgs.bean.UserBean;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.web.view.WebViewActivity;
import com.obrilio.zsgs.weigt.AlreadyView;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyFragment extends BaseFragment implements AlreadyLister {
    @BindView(R.id.btn_login)
    TextView btnLogin;
    @BindView(R.id.ll_unLogin)
    LinearLayout llUnLogin;
    @BindView(R.id.data_view)
    ScrollView dataView;
    @BindView(R.id.list_parent)
    LinearLayout llParent;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Set in onCreateView and used in onDestroyView to clear the bound views.
     */
    Unbinder unbinder;
    private LoadingDialog dialog;
    /**
     * Holds the single instance that getInstance hands out, so the same fragment object is reused
     * while its views are bound and unbound.
     */
    @SuppressLint("StaticFieldLeak")
    private static AlreadyFragment fragment;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AlreadyFragment getInstance() {
        if (fragment == null) {
            fragment = new AlreadyFragment();
        }
        return fragment;
    }

    /**
     * Type codes compared with each OpenBusiType's getBusiType in initBaseStatus; a code not
     * listed here gets no row.
     */
    private static final String TYPE_MC = "01";
    private static final String TYPE_GTJYDJ = "23";
    private static final String TYPE_QSZ = "11";
    private static final String TYPE_QSZ2 = "33";
    private static final String TYPE_ZQR = "34";
    private static final String TYPE_ZZHM = "21";
    private static final String TYPE_BM = "08";
    private static final String TYPE_BG = "03";
    private static final String TYPE_ZX = "04";
    private static final String TYPE_SL = "02";
    private static final String TYPE_JYZX = "12";

    /**
     * Binds the annotated fields to the view built by the base class; unbinder must be kept for
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }
    @Override
    protected int setViewId() {
        return R.layout.fragment_already2;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle.setText("已办业务");
        // Looked up through the host activity rather than this fragment's view, and hidden.
        TextView tvFind = getActivity().findViewById(R.id.tv_find);
        tvFind.setVisibility(View.GONE);
        View view = getActivity().findViewById(R.id.view);
        // The spacer view may be absent from the host layout; when it is present, its height is
        // set to the status bar height so content starts below it.
        if(view != null) {
            int top = BaseUtil.getInstance().getStatusBarHeight(getContext());
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = top;
            view.setLayoutParams(params);
        }
        // INVISIBLE, unlike GONE, keeps the space the back button takes up in the layout.
        if (GsConfig.isApp) {
            ivBack.setVisibility(View.INVISIBLE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
        }

        String open_busiType = SystemUtil.getSharedString("open_busiType");
        LogUtil.e("已经开启的业务："+open_busiType);
        // With nothing stored, no rows are added; a malformed array shows a failure toast instead
        // of crashing.
        if (!TextUtils.isEmpty(open_busiType)) {
            try {
                initBaseStatus(open_busiType);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.getInstance().showMsg("获取业务状态失败");
            }
        }
    }

    /**
     * Parses the whole array before adding any row, so a bad element throws before llParent
     * changes and the screen shows no rows. Rows are added in array order, and codes 11 and 33
     * share one icon. Example: an array whose elements have types 03 and 99 yields a single row
     * with wh_change_register_icon, since 99 falls to default.
     */
    private void initBaseStatus(String open_busiType) throws JSONException {
        JSONArray jsonArray = new JSONArray(open_busiType);
        int length = jsonArray.length();
        List<OpenBusiType> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            // Each element is serialized back to text and handed to Gson to fill an OpenBusiType.
            OpenBusiType type = new Gson().fromJson(object.toString(), OpenBusiType.class);
            list.add(type);
        }
        AlreadyView view;
        for (OpenBusiType busiType : list) {
            // A switch on a String compares with equals, so the codes must match exactly,
            // including the leading zero.
            switch (busiType.getBusiType()) {
                case TYPE_MC:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.wh_name_register, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                case TYPE_SL:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.wh_start_register, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                case TYPE_QSZ:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.qsz_already, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                case TYPE_BG:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.wh_change_register_icon, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                case TYPE_ZX:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.wh_unregister_icon, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                case TYPE_BM:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.bm_already, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                case TYPE_ZQR:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.creditor_icon, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                case TYPE_QSZ2:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.qsz_already, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                case TYPE_JYZX:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.jyzx_icon, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                case TYPE_GTJYDJ:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.gtjy_already, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                case TYPE_ZZHM:
                    view = new AlreadyView(getActivity());
                    view.init(R.drawable.name_no_check_icon, R.drawable.right_icon, R.drawable.down_icon,
                            busiType.getName(), busiType.getBusiType());
                    llParent.addView(view);
                    view.setLister(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rechecked on every resume, so coming back from login switches from the prompt to the list
     * without rebuilding the rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = SystemUtil.getSharedBoolean("isLogin", false);
        if (isLogin) {//已经登录
            llUnLogin.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
        } else {//未登录
            llUnLogin.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
            //下划线
            btnLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * tv_find, btn_login and iv_back all reach this method; any id other than the first two falls
     * to the default branch and finishes the host activity.
     */
    @OnClick({R.id.tv_find, R.id.btn_login, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_find://搜索
                startActivity(new Intent(getActivity(), AlreadySearchActivity.class));
                break;
            case R.id.btn_login://登录
                CommonUtil.getInstance().login(getActivity(), null);
                break;
            default://返回
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Requires a stored user: if the stored JSON parses to null, a toast asks the user to log in
     * and nothing opens. The page URL is the saved server URL plus the project path and the index
     * page, passed with the tag already and the tapped row's busiType as extras.
     */
    @Override
    public void viewClick(AlreadyView view, String busiType) {
        UserBean.EntUserBean user = new Gson().fromJson(SystemUtil.getSharedString("user"),
                UserBean.EntUserBean.class);
        if (user == null) {
            ToastUtil.getInstance().showMsg("请登录后再操作");
            return;
        }
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        String url = SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + Constant.INDEX_URL;
        intent.putExtra("url", url);
        intent.putExtra("tag", "already");
        intent.putExtra("busiType", busiType);
        startActivity(intent);
    }


    /**
     * Creates the dialog on first use and reuses it afterwards.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity(), "加载中");
        }
        dialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so calling it when none was created does nothing.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns true when type equals any entry. The comparison uses TextUtils.equals, so two nulls
     * count as equal, and no entries gives false. Example: isContain("03", "01", "03") returns
     * true on the second entry.
     */
    private boolean isContain(String type, String... typeArray) {
        if (typeArray.length == 0) {
            return false;
        } else if (typeArray.length == 1) {
            return TextUtils.equals(type, typeArray[0]);
        } else {
            for (String item : typeArray) {
                if (TextUtils.equals(type, item)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The exact negation of isContain: no entries gives true, and any match gives false.
     */
    private boolean unContain(String type, String... typeArray) {
        if (typeArray.length == 0) {
            return true;
        } else if (typeArray.length == 1) {
            return !TextUtils.equals(type, typeArray[0]);
        } else {
            for (String item : typeArray) {
                if (TextUtils.equals(type, item)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Hiding the fragment dismisses any open dialog so it does not stay over whatever is shown
     * next.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            closeDialog();
        }
    }

    /**
     * The binding clears every bound field and click listener. Because the fragment object is kept
     * as a singleton, its view fields stay null until the next onCreateView binds again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
