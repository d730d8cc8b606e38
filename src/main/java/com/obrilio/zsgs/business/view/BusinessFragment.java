/*
 * Shows the enabled business types as a three-column grid, loading them through BusinessPresenter
 * during view setup behind a loading dialog. Success fills the list the adapter shares. A failure
 * with nothing on screen adds an error text that retries the load when tapped. contentFlag records
 * whether a load has succeeded and is checked by the dialog's cancel handler.
 */
package com.obrilio.zsgs.business.view;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.base.BaseFragment;
import com.obrilio.zsgs.bean.BusiBean;
import com.obrilio.zsgs.business.adapter.BusinessAdapter;
import com.obrilio.zsgs.business.dao.BusinessPresenter;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.ImageUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务办理
 */

public class BusinessFragment extends BaseFragment implements BaseBus, View.OnClickListener {

	/**
	 * One shared instance is created on first use and returned on every later getInstance call.
	 */
	private static BusinessFragment fragment;

	public static BusinessFragment getInstance(){
		if(fragment==null){
			fragment=new BusinessFragment();
		}
		return fragment;
	}


	Unbinder unbinder;

	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	@BindView(R.id.iv_bg)
	ImageView ivBg;
	@BindView(R.id.tv_title1)
	TextView tvTitle1;

	@BindView(R.id.parent)
	RelativeLayout rlParent;

	private List<BusiBean> list;
	private BusinessAdapter adapter;
	private TextView tvError;
	private BusinessPresenter presenter;
	private boolean contentFlag;
	@BindView(R.id.tv_area)
	TextView tvArea;
	private LoadingDialog dialog;

	@Override
	protected int setViewId() {
		return R.layout.fragment_business2;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		if ("420000".equalsIgnoreCase(GsConfig.AREA)) {
			tvTitle1.setText("业务状态查看");
		} else {
			tvTitle1.setText("业务办理");
		}
		// The adapter keeps this same list object, so getBusiSuccess must change it in place
		// rather than replace it.
		list = new ArrayList<>();
		adapter = new BusinessAdapter(getContext(), list);
		int width = BaseUtil.getInstance().getScreenWidth(getActivity());
		if (getActivity() == null) {
			return;
		}
		ImageUtil.showImage(getActivity(), width, ivBg, R.drawable.business_title3);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new RecyclerViewDivider.Builder(getActivity())
				.mode(2)
				.color("#DDDDDD")
				.thickness(1)
				.create());
		presenter = new BusinessPresenter(this);
		dialog = new LoadingDialog(getContext(), "可办业务获取中");
		dialog.show();
		// Cancelling the dialog before any load has succeeded shows the error text as if the load
		// had failed.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if(!contentFlag){
					getBusiFail("获取基本数据失败");
				}
			}
		});
		presenter.getBusiList();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Counts are requested only when the fragment becomes visible again and the saved isLogin
		// flag is true.
		if (!hidden && SystemUtil.getSharedBoolean("isLogin", false)) {//重新显示且已登录
			presenter.getBusiCount();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the presenter keeps a reply that arrives later from reaching views that are
		// being released. tvError is dropped because it belongs to the old view tree.
		presenter.destroy();
		closeDialog();
		tvError = null;
		unbinder.unbind();
	}

	@Override
	public void getBusiSuccess(List<BusiBean> list) {
		closeDialog();
		// A null or empty list still counts as success but leaves the current items and any error
		// text unchanged.
		contentFlag = true;
		if (list != null && list.size() > 0) {
			if (tvError != null) {
				tvError.setVisibility(View.GONE);
			}
			this.list.clear();
			this.list.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void getBusiFail(String msg) {
		closeDialog();
		// When items are already shown, a failure keeps them and shows no error text.
		if (list != null && list.size() > 0) {
			return;
		}
		contentFlag = false;
		// The error view is created and added to rlParent only once. Later failures just make it
		// visible again, so its text keeps the first message.
		if (tvError == null) {
			tvError = new TextView(getContext());
			int het = BaseUtil.getInstance().dip2px(150, getContext());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, het);
			tvError.setLayoutParams(params);
			tvError.setGravity(Gravity.CENTER);
			tvError.setText(msg + "，点击重试");
			tvError.setTextSize(18f);
			tvError.setTextColor(getResources().getColor(R.color.btn_blue_bg));
			tvError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			rlParent.addView(tvError);
			tvError.setOnClickListener(this);
		} else {
			tvError.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the error text shows the loading dialog again and repeats the list request. The
		// error text stays until a success with items hides it.
		if (dialog == null) {
			dialog = new LoadingDialog(getContext(), "可办业务获取中");
		}
		dialog.show();
		presenter.getBusiList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void closeDialog(){
		// Dismisses the dialog only if it exists and is showing, so every result path can call
		// this.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
