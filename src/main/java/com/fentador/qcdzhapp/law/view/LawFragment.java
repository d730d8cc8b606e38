/*
 * Shows a two-level law list in one ListView: categories first, then the materials of a tapped
 * category, and a tapped material opens its address in a web page. currentCategory decides which
 * list the adapter shows, the title and back-button state, and what a row tap or the retry text
 * does. Categories and icons load at start, and items load on each category tap. Every request
 * goes through request(), which parses the common {success, msg, data} reply and drops replies
 * that arrive after the view is destroyed.
 */
package com.fentador.qcdzhapp.law.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseFragment;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.web.view.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 法律法规：先列出启用的法规分类（flfgqy，图标来自 flfgtb，没有时用本地 Constant.LAW_ICON），
 * 点分类列出该分类的法规材料（flfgcl），点材料在网页中打开它的地址。
 */
public class LawFragment extends BaseFragment {

    private TextView tvTitle;
    private ImageView ivBack;
    private ListView listView;
    private TextView tvEmpty;
    private LoadingDialog dialog;

    /**
     * The two lists are kept apart so that going back shows the cached categories without a new
     * request; the adapter picks one by currentCategory.
     */
    private final List<Row> categories = new ArrayList<>();
    private final List<Row> items = new ArrayList<>();
    /**
     * 分类 -> 服务端图标地址
     */
    private final Map<String, String> icons = new HashMap<>();
    private RowAdapter adapter;
    /**
     * 当前显示的分类；null 表示显示分类列表
     */
    private Row currentCategory;
    /**
     * Set when the view is destroyed; request handlers check it and drop late replies so they do
     * not touch released views.
     */
    private boolean destroyed;

    /**
     * 列表的一行：分类（type、name）或材料（name、url）
     */
    private static class Row {
        String type;
        String name;
        String url;
    }

    @Override
    protected int setViewId() {
        return R.layout.fragment_law;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View root = getView();
        // Stops before any field or listener below is set if the fragment has no view yet.
        if (root == null) {
            return;
        }
        // Reset because the same fragment can build a new view after onDestroyView has set the
        // flag.
        destroyed = false;
        // Sizes this placeholder view to the status bar height so the content below starts under
        // the status bar.
        View statusBar = root.findViewById(R.id.view);
        if (statusBar != null) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = BaseUtil.getInstance().getStatusBarHeight(getContext());
            statusBar.setLayoutParams(params);
        }
        tvTitle = root.findViewById(R.id.tv_title);
        ivBack = root.findViewById(R.id.iv_back);
        listView = root.findViewById(R.id.lv_law);
        tvEmpty = root.findViewById(R.id.tv_law_empty);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The meaning of a tap follows the list on screen: a category row loads its items,
                // and an item row opens its page.
                Row row = (Row) adapter.getItem(position);
                if (currentCategory == null) {
                    loadItems(row);
                } else {
                    openItem(row);
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategories();
            }
        });
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加载失败或无数据时点击重试
                if (currentCategory == null) {
                    loadCategories();
                } else {
                    loadItems(currentCategory);
                }
            }
        });
        // showCategories runs first so the title, back button and empty text are set even if both
        // requests fail. loadIcons opens no dialog, so only loadCategories closes the one it
        // showed.
        showCategories();
        loadCategories();
        loadIcons();
    }

    /**
     * Returns to the category list. Items are cleared so the next category starts empty, and the
     * cached categories show without a request.
     */
    private void showCategories() {
        currentCategory = null;
        tvTitle.setText("法律法规");
        ivBack.setVisibility(View.INVISIBLE);
        items.clear();
        adapter.notifyDataSetChanged();
        updateEmpty("暂无法律法规，点击重试");
    }

    private void updateEmpty(String text) {
        // The result depends on the adapter's current list, so call this after currentCategory and
        // that list are updated.
        boolean empty = adapter.getCount() == 0;
        tvEmpty.setText(text);
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * flfgqy：启用的法规分类，返回 {success, msg, data:[{type, name}]}
     */
    private void loadCategories() {
        showDialog();
        request(Api.LAW, new HashMap<String, String>(), true, new Result() {
            @Override
            void onData(JSONArray data) {
                // The list is replaced, not appended to, so a retry does not duplicate rows.
                categories.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    Row row = new Row();
                    row.type = object.optString("type", "");
                    row.name = object.optString("name", "");
                    // A category without a name takes its name from Constant.LAW_ITEM by type, or
                    // else the type itself. For example, {type:"x", name:""} with no local entry
                    // shows "x".
                    if (TextUtils.isEmpty(row.name)) {
                        String local = Constant.LAW_ITEM.get(row.type);
                        row.name = local == null ? row.type : local;
                    }
                    categories.add(row);
                }
                // Redraws only while the category list is on screen. If a category is already
                // open, the data waits in categories until the user goes back.
                if (currentCategory == null) {
                    adapter.notifyDataSetChanged();
                    updateEmpty("暂无法律法规，点击重试");
                }
            }

            @Override
            void onFail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
                if (currentCategory == null) {
                    updateEmpty("加载失败，点击重试");
                }
            }
        });
    }

    /**
     * flfgtb：分类图标，返回 {success, data:[{type, icon}]}，icon 为图片地址；失败时只用本地图标
     */
    private void loadIcons() {
        request(Api.LAW_ICON, new HashMap<String, String>(), false, new Result() {
            @Override
            void onData(JSONArray data) {
                icons.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    // Entries without an icon are skipped so those rows keep the local drawable;
                    // relative icon paths are made absolute here.
                    if (object != null && !TextUtils.isEmpty(object.optString("icon"))) {
                        icons.put(object.optString("type"), resolveUrl(object.optString("icon")));
                    }
                }
                // Icons appear only on category rows, so the item list needs no redraw.
                if (currentCategory == null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            void onFail(String msg) {
                LogUtil.e("法律法规图标获取失败：" + msg);
            }
        });
    }

    /**
     * flfgcl：分类下的法规材料，参数 type，返回 {success, msg, data:[{id, name, url}]}
     */
    private void loadItems(final Row category) {
        // State switches before the request so the title and back button change at once and the
        // empty text stays hidden while loading.
        currentCategory = category;
        tvTitle.setText(category.name);
        ivBack.setVisibility(View.VISIBLE);
        items.clear();
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(View.GONE);
        showDialog();
        HashMap<String, String> params = new HashMap<>(1);
        params.put("type", category.type);
        request(Api.LAW_CHILD, params, true, new Result() {
            @Override
            void onData(JSONArray data) {
                // A reply is dropped if currentCategory is no longer the same Row object that
                // started this request (after going back or opening another category), so it
                // cannot fill the wrong list.
                if (currentCategory != category) {
                    return;
                }
                items.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    Row row = new Row();
                    row.type = category.type;
                    row.name = object.optString("name", "");
                    row.url = object.optString("url", "");
                    items.add(row);
                }
                adapter.notifyDataSetChanged();
                // If the category has no items, this hides the list and shows the retry text.
                updateEmpty("该分类暂无内容，点击重试");
            }

            @Override
            void onFail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
                if (currentCategory == category) {
                    updateEmpty("加载失败，点击重试");
                }
            }
        });
    }

    private void openItem(Row row) {
        // A material with no address shows a toast instead of opening an empty page.
        if (TextUtils.isEmpty(row.url)) {
            ToastUtil.getInstance().showMsg("暂无内容");
            return;
        }
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", resolveUrl(row.url));
        startActivity(intent);
    }

    /**
     * 相对地址拼在当前服务器和项目路径之后
     */
    private String resolveUrl(String url) {
        // Absolute http or https addresses pass through unchanged. Other addresses lose one
        // leading slash and are joined to the server for GsConfig.AREA and Api.PROJECT_NAME, so
        // "/a/b.pdf" becomes server + project name + "a/b.pdf".
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String path = url.startsWith("/") ? url.substring(1) : url;
        return AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.PROJECT_NAME + path;
    }

    /**
     * Callbacks for request(): onData receives the data array, which is empty when the field is
     * missing, and onFail receives a message ready to show.
     */
    private abstract static class Result {
        abstract void onData(JSONArray data);

        abstract void onFail(String msg);
    }

    /**
     * @param withDialog 该请求是否伴随加载框（结束时关闭它）
     */
    private void request(String action, HashMap<String, String> params, final boolean withDialog, final Result result) {
        String url = AppUtils.getInstance().getUrl(action);
        LogUtil.e("法律法规请求：" + url + "，参数：" + params);
        // The Handler binds to the looper of the thread that calls request(), here the main
        // thread, so handleMessage can update views directly.
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Closed before the destroyed check so a dialog opened for this request is
                // dismissed even when its reply is dropped.
                if (withDialog) {
                    closeDialog();
                }
                if (destroyed) {
                    return true;
                }
                String value = msg.getData().getString("value");
                LogUtil.e("法律法规返回：" + value);
                // Any what other than 1 counts as a transport failure; the returned value, if any,
                // becomes the message.
                if (msg.what != 1) {
                    result.onFail(TextUtils.isEmpty(value) ? "网络异常，请稍后再试" : value);
                    return true;
                }
                try {
                    JSONObject object = new JSONObject(value);
                    // success counts whether it arrives as a JSON boolean or as the string "true".
                    boolean success = object.optBoolean("success", false)
                            || TextUtils.equals("true", object.optString("success"));
                    if (success) {
                        JSONArray data = object.optJSONArray("data");
                        // A missing data field becomes an empty array, so onData always receives
                        // an array.
                        result.onData(data == null ? new JSONArray() : data);
                    } else {
                        result.onFail(object.optString("msg", "获取数据失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFail("数据异常");
                }
                return true;
            }
        }));
    }

    private class RowAdapter extends BaseAdapter {

        /**
         * Count, items and rows all come from the list that currentCategory selects, so every
         * switch must be followed by notifyDataSetChanged.
         */
        private List<Row> rows() {
            return currentCategory == null ? categories : items;
        }

        @Override
        public int getCount() {
            return rows().size();
        }

        @Override
        public Object getItem(int position) {
            return rows().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.item_law, null);
            }
            Row row = rows().get(position);
            ImageView icon = view.findViewById(R.id.iv_law_icon);
            TextView name = view.findViewById(R.id.tv_law_name);
            name.setText(row.name);
            if (currentCategory == null) {
                icon.setVisibility(View.VISIBLE);
                // The local icon is looked up by type, falling back to law_other. It also serves
                // as the placeholder and error image for the remote icon.
                Integer local = Constant.LAW_ICON.get(row.type);
                int localIcon = local == null ? R.drawable.law_other : local;
                String remote = icons.get(row.type);
                if (TextUtils.isEmpty(remote)) {
                    // Clearing Glide on a recycled row stops an earlier remote load from landing
                    // on this row after the local image is set.
                    Glide.with(LawFragment.this).clear(icon);
                    icon.setImageResource(localIcon);
                } else {
                    Glide.with(LawFragment.this).load(remote)
                            .apply(new RequestOptions().placeholder(localIcon).error(localIcon))
                            .into(icon);
                }
            } else {
                // Item rows hide the icon, and the clear stops a pending category-icon load from
                // showing on a reused row.
                Glide.with(LawFragment.this).clear(icon);
                icon.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private void showDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity(), "加载中");
        }
        // The dialog is not shown while the fragment is hidden, and a dialog already on screen is
        // not shown twice.
        if (!isHidden() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment only dismisses the dialog. A reply that arrives later is still
        // handled, because destroyed stays false.
        if (hidden) {
            closeDialog();
        }
    }

    @Override
    public void onDestroyView() {
        // The flag is set first so any later reply is dropped. The dialog is discarded so the next
        // view creates one bound to the current activity.
        destroyed = true;
        closeDialog();
        dialog = null;
        super.onDestroyView();
    }
}
