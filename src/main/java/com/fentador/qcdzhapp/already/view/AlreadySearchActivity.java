/*
 * Search screen: the user types a query, the search button hands the trimmed text to
 * AlreadySearchPresent, and results come back through the view callbacks this activity overrides
 * from BaseAlreadyActivity. A loading dialog is shown when a request starts, and each of the three
 * callbacks closes it. A successful name search replaces the rows in the list adapter, and a
 * failure shows its message as a toast. The keyboard is opened on a delay once the views exist.
 */
package com.fentador.qcdzhapp.already.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obrilio.zsgs.R;
import com.obrilio.zsgs.already.adapter.AlreadySearchAdapter;
import com.obrilio.zsgs.already.dao.AlreadySearchPresent;
import com.obrilio.zsgs.bean.CompanyList2;
import com.fentador.qcdzhapp.bean.CompanyListByName;
import com.obrilio.zsgs.utils.ThreadPoolUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlreadySearchActivity extends BaseAlreadyActivity {
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view)
    View view;
    /**
     * Created in initView with this activity as its view; results arrive later through the
     * callbacks below.
     */
    private AlreadySearchPresent present;
    private LoadingDialog dialog;
    /**
     * Starts with an empty list in initView; searchByNameSuccess swaps in each new result list.
     */
    private AlreadySearchAdapter searchAdapter;

    @Override
    protected int setViewId() {
        return R.layout.activity_already_search;
    }

    @Override
    protected void initView() {
        tvTitle.setText("搜索");
        openKeyboard();
        // The dialog is created once here and reused for every search; closeDialog only dismisses
        // it, so the same instance is shown again on the next click.
        dialog = new LoadingDialog(this, "查询中...");
        present = new AlreadySearchPresent(this);
        List<CompanyList2.InfoListBean> list = new ArrayList<>();
        searchAdapter = new AlreadySearchAdapter(this, list, R.layout.item_child);
        listView.setAdapter(searchAdapter);
    }

    private void openKeyboard() {
        // The delay gives the window time to take focus, since showSoftInput does nothing before
        // that; the task is posted back to the main thread to touch the view.
        ThreadPoolUtil.newScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                etInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(etInput, 0);
                        }
                    }
                });
            }
        }, 300, TimeUnit.MILLISECONDS);
    }

    /**
     * Handles both the search button and the back arrow.
     */
    @OnClick({R.id.btn_search, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                // The check uses the trimmed text, so input made only of spaces prompts for input.
                if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
                    ToastUtil.getInstance().showMsg("请先输入搜索内容");
                } else {
                    dialog.show();
                    present.searchByName(etInput.getText().toString().trim());
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Runs when a name search succeeds. The rows replace the adapter's list, and an empty list
     * still refreshes, so old results are cleared and a toast is shown.
     */
    @Override
    public void searchByNameSuccess(List<CompanyList2.InfoListBean> data) {
        closeDialog();
        if (data.size() == 0) {
            ToastUtil.getInstance().showMsg("暂无相关数据");
        }
        searchAdapter.refresh(data);
    }

    /**
     * Only closes the dialog and shows a toast when the list is empty; the rows already shown are
     * left as they were.
     */
    @Override
    public void searchByIdSuccess(List<CompanyListByName.InfoListBean> data) {
        closeDialog();
        if (data.size() == 0) {
            ToastUtil.getInstance().showMsg("暂无相关数据");
        }
    }

    /**
     * Receives failures from both presenter searches, including the name search, and shows the
     * server or parse message as a toast.
     */
    @Override
    public void searchByIdFail(String msg) {
        closeDialog();
        ToastUtil.getInstance().showMsg(msg);
    }

    /**
     * Guarded so that repeated calls, or a reply that arrives after the dialog is already gone, do
     * nothing.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
