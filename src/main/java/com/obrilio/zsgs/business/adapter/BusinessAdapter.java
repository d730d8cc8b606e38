/*
 * Shows each business item as an icon-and-label cell in a RecyclerView. Tapping a cell posts that
 * item's WebInfo on the default EventBus so a subscriber can open it. The adapter keeps the
 * caller's list by reference, so the owner changes that list and then calls a notify method to
 * refresh the grid.
 */
package com.obrilio.zsgs.business.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilio.zsgs.R;
import com.obrilio.zsgs.bean.BusiBean;
import com.obrilio.zsgs.bean.Constant;
import com.fentador.qcdzhapp.bean.WebInfo;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 业务办理
 */

public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.MyHolder> {
	private Context context;
	private List<BusiBean> list;

	public BusinessAdapter(Context context, List<BusiBean> list) {
		this.context = context;
		this.list = list;
	}

	@NonNull @Override
	public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View view = View.inflate(context,R.layout.item_photo, null);
		return new MyHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final MyHolder holder, int i) {
		final String busiType = list.get(i).getBusiType();
		String str = list.get(i).getResname();
		// The item's resname is looked up as a drawable name in this package. getIdentifier
		// returns 0 when no such drawable exists, and then the launcher icon is shown instead.
		int r = context.getResources().getIdentifier(str, "drawable", context.getPackageName());
		if (r == 0) {
			r = R.mipmap.launcher;
		}
		holder.imageView.setImageResource(r);

		str = list.get(i).getName();
		if (str == null) {
			str = "";
		}
		holder.textView.setText(str);

		// The WebInfo is built once per bind and captured by the listener, so a tap posts the info
		// of the item that was bound at that time.
		final WebInfo info=new WebInfo(Constant.INDEX_URL,busiType);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps only show a toast until a non-empty serverUrl has been saved in shared
				// preferences; nothing is posted before then.
				if(TextUtils.isEmpty(SystemUtil.getSharedString("serverUrl"))){
					ToastUtil.getInstance().showMsg("请先设置访问ip");
					return;
				}
				EventBus.getDefault().post(info);
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	class MyHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		TextView textView;
		public MyHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.iv);
			textView = itemView.findViewById(R.id.tv);
		}
	}
}
