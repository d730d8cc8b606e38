/*
 * Inflates a list row once and stores itself in the row's tag, so a recycled row returns the same
 * holder. Child views are looked up by id once and then served from a SparseArray cache.
 */
package com.fentador.qcdzhapp.commonadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ListView 通用 ViewHolder：一个条目布局对应一个实例（保存在 convertView 的 tag 中），
 * 查找过的子 View 缓存起来复用。
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false: the parent only supplies layout params, and the ListView adds the
        // row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * convertView 为空时加载布局新建，否则取出它上面的 ViewHolder 复用。
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A null tag, or a tag of another type, is not reused; a fresh row is inflated instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
