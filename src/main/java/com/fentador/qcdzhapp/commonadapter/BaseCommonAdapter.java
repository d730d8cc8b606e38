/*
 * Adapter for a ListView in which ViewHolder.get builds each row from one layout id and the
 * subclass's convert fills it. getView supplies the item at the position, so subclasses never
 * index the list themselves. The list given to the constructor is kept and changed in place by
 * refresh, so it and the adapter share one set of items.
 */
package com.fentador.qcdzhapp.commonadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 通用适配器：所有条目使用同一布局，子类在 convert 中填充数据。
 * 适配器直接使用传入的列表，调用方修改该列表后调用 notifyDataSetChanged 即可刷新。
 */
public abstract class BaseCommonAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final List<T> mDatas;
    private final int mLayoutId;

    public BaseCommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        // A null list becomes a new empty one, so getCount returns 0 instead of throwing.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView is handed to ViewHolder.get together with the layout id.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, int position, T item);

    /**
     * 用 datas 替换当前内容并刷新。内容复制进适配器持有的列表，调用方原来的列表引用仍然有效。
     */
    public void refresh(List<T> datas) {
        // Passing the adapter's own list skips the clear, which would otherwise empty it before
        // addAll. A null argument leaves the list empty, and the view is refreshed in every case.
        if (datas != mDatas) {
            mDatas.clear();
            if (datas != null) {
                mDatas.addAll(datas);
            }
        }
        notifyDataSetChanged();
    }
}
