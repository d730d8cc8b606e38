/*
 * A collapsible list section: a header text with an icon on the left and an open or closed
 * indicator on the right, above a list of company entries. Tapping the header while closed asks
 * the lister for data and passes this view and its busiType. The data is expected back through
 * open, which fills the shared list and switches the indicator. Tapping while open clears the list
 * and restores the closed indicator. init must run before the view is opened or clicked, since it
 * creates the list, the adapter and the header.
 */
package com.obrilio.zsgs.weigt;

import com.fentador.qcdzhapp.weigt.MyListView;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.already.adapter.AlreadyAdapter;
import com.obrilio.zsgs.already.i.AlreadyLister;
import com.obrilio.zsgs.bean.CompanyList2;

import java.util.ArrayList;
import java.util.List;

public class AlreadyView extends LinearLayout implements View.OnClickListener{
    private Context context;
    private TextView tvName;
    private Drawable drawableIcon;
    private Drawable drawableOpen;
    private Drawable drawableClose;
    private AlreadyAdapter adapter;
    /**
     * The same list object is given to the adapter, so the shown rows change by clearing or
     * filling this list and then calling notifyDataSetChanged.
     */
    private List<CompanyList2.InfoListBean> mDatas;
    private boolean isOpen = false;
    private String busiType;
    /**
     * Must be set before the header is tapped while closed, because that tap calls viewClick on
     * it.
     */
    private AlreadyLister lister;

    public AlreadyView(Context context) {
        this(context,null);
    }

    public AlreadyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AlreadyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void init(int resIcon,int resClose,int resOpen,String name,String busiType){
        this.busiType = busiType;
        mDatas = new ArrayList<>();
        View view = android.view.View.inflate(context, R.layout.item_already, null);

        addView(view);
        tvName = view.findViewById(R.id.tv_type_name);
        tvName.setText(name);
        tvName.setOnClickListener(this);
        drawableIcon = getResources().getDrawable(resIcon,null);
        // setCompoundDrawables draws with each drawable's own bounds, and a fresh drawable's
        // bounds are empty, so each one is sized to its minimum width and height first.
        drawableIcon.setBounds(0,0,drawableIcon.getMinimumWidth(),drawableIcon.getMinimumHeight());
        drawableClose = getResources().getDrawable(resClose,null);
        drawableClose.setBounds(0,0,drawableClose.getMinimumWidth(),drawableClose.getMinimumHeight());
        drawableOpen = getResources().getDrawable(resOpen,null);
        drawableOpen.setBounds(0,0,drawableOpen.getMinimumWidth(),drawableOpen.getMinimumHeight());
        tvName.setCompoundDrawables(drawableIcon,null,drawableClose,null);
        MyListView listView = view.findViewById(R.id.list_already);
        adapter = new AlreadyAdapter(context,mDatas, R.layout.item_child);
        listView.setAdapter(adapter);
    }

    public void setLister(AlreadyLister lister){
        this.lister = lister;
    }

    public void  open(List<CompanyList2.InfoListBean> infoList){
        // Repeat calls while open are ignored, and a null or empty list leaves the view closed, so
        // isOpen being true means the list holds rows.
        if(isOpen) return;
        if(infoList!=null&&infoList.size()>0){
            mDatas.clear();
            mDatas.addAll(infoList);
            tvName.setCompoundDrawables(drawableIcon,null,drawableOpen,null);
            adapter.notifyDataSetChanged();
            isOpen = true;
        }
    }

    private void close(){
        if(mDatas!=null&&mDatas.size()>0){
            mDatas.clear();
            tvName.setCompoundDrawables(drawableIcon,null,drawableClose,null);
            adapter.notifyDataSetChanged();
            isOpen = false;
        }
    }

    @Override
    public void onClick(View v) {
        if(!isOpen){
            lister.viewClick(this,busiType);
        }else {
            close();
        }
    }
}
