/*
 * Fetches which business types the server enables and joins them with the bundled
 * businessType.json asset to build the BusiBean list shown to the user; it also fetches
 * in-progress counts. Network calls go through AppUtils.doVolley, which returns a Message whose
 * what field marks the outcome and whose data bundle carries the body under "value". Results reach
 * the caller through the MessageCallback.
 */
package com.obrilio.zsgs.business.dao;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obrilio.zsgs.bean.BusiBean;
import com.fentador.qcdzhapp.bean.BusiInfoBean;
import com.fentador.qcdzhapp.bean.BusiListBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 业务办理
 */

public class BusinessModel {
	private static final String SPITFLAG = ",";
	private String defaultTypes = "01,02";//默认开启的业务类型
	/**
	 * Posts apSign=0 to getBusiTypeIsEnableNew. A reply with what 1 that lists at least one type
	 * goes on to getBusiInfo. Any other what, an empty or missing list, or a parse error ends in
	 * fail.
	 */
	public void getBusiList(final MessageCallback<List<BusiBean>,String> callback) {
		String url = AppUtils.getInstance().getUrl("getBusiTypeIsEnableNew");
		HashMap<String, String> params = new HashMap<>(1);
		params.put("apSign","0");
		LogUtil.e("查询启用业务："+url+"，参数："+params.toString());
		AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				String res = message.getData().getString("value");
				LogUtil.e("已经启用业务："+res);
				if (message.what != 1) {
					callback.fail("获取可办业务失败");
				} else {
					try {
						List<BusiInfoBean.BusiTypeIsEnableBean> data = new Gson().fromJson(res, BusiInfoBean.class).getBusiTypeIsEnable();
						if (data == null || data.size() == 0) {
							callback.fail("暂无可办业务");
						} else {
							getBusiInfo(data,callback);
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.fail("获取可办业务失败");
					}
				}
				return true;
			}
		}));
	}

	/**
	 * Copies the resname of the first asset entry whose busiType equals each enabled code; types
	 * left without a resname are dropped. For example, if the server enables 01 and 05 and the
	 * asset describes only 01, the result holds just 01, with the server's name. The list is saved
	 * under open_busiType before success is called.
	 */
	private void getBusiInfo(List<BusiInfoBean.BusiTypeIsEnableBean> data,MessageCallback<List<BusiBean>,String> callback){
		byte[] bytes = BaseUtil.getInstance().getAssetResource("businessType.json");
		if (bytes != null) {
			try {
				String json = new String(bytes, Charset.forName("utf-8"));
				List<BusiBean> beans = new Gson().fromJson(json, BusiListBean.class).getData();
				List<BusiBean> citeat = new ArrayList<>();//即用
				for (BusiInfoBean.BusiTypeIsEnableBean bean:data) {
					BusiBean entity = new BusiBean();
					entity.setBusiType(bean.getCode());
					entity.setName(bean.getName());
					for (BusiBean bean1:beans) {
						if(TextUtils.equals(bean1.getBusiType(),bean.getCode())){
							entity.setResname(bean1.getResname());
							break;
						}
					}
					if(!TextUtils.isEmpty(entity.getResname())){
						citeat.add(entity);
					}
				}
				SystemUtil.setSharedString("open_busiType",new Gson().toJson(citeat));
				callback.success(citeat);
			}catch (Exception e){
				callback.fail("获取数据失败");
			}
		}else{
			callback.fail("获取数据失败");
		}
	}

	/**
	 * Orders a comma-separated string of type codes. Codes in the saved menu_order preference come
	 * first, in that order, and the rest follow in their original order. For example, sta
	 * "01,02,03" with menu_order "03,01" gives 03, 01, 02. Each code is then replaced by its first
	 * matching asset entry, and codes with no entry are left out.
	 */
	private void getInfo(String sta, MessageCallback<List<BusiBean>,String> callback){
		if(TextUtils.isEmpty(sta)){
			callback.fail("业务未开启");
			return;
		}
		List<String> openlist=null;
		if(sta.contains(SPITFLAG)){
			openlist=new ArrayList<>(Arrays.asList(sta.split(SPITFLAG)));
		}else{
			openlist=new ArrayList<>(1);
			openlist.add(sta);
		}
		if(openlist.size()==0){
			callback.fail("业务未开启");
			return;
		}
		String orderstr = SystemUtil.getSharedString("menu_order", "");
		String[] sortlist = orderstr.split(",");
		List<String> citeat = new ArrayList<>();//即用
		byte[] bytes = BaseUtil.getInstance().getAssetResource("businessType.json");
		if (bytes != null) {
			try {
				String json = new String(bytes, Charset.forName("utf-8"));
				List<BusiBean> beans = new Gson().fromJson(json, BusiListBean.class).getData();
				if(sortlist.length>0){//排序
					for (String str:sortlist){
						if(sta.contains(str)){
							citeat.add(str);
							openlist.remove(str);
							continue;
						}
					}
				}
				if(openlist.size()>0){//把没排到的加在后面
					citeat.addAll(openlist);
				}
				LogUtil.e("已排序好的业务："+citeat);
				List<BusiBean> orders=new ArrayList<>();
				for (String cit:citeat){
					for (BusiBean bean:beans){
						if(TextUtils.equals(cit,bean.getBusiType())){
							orders.add(bean);
							break;
						}
					}
				}
				callback.success(orders);
			}catch (Exception e){
				callback.fail("获取数据失败");
			}
		}else{
			callback.fail("获取数据失败");
		}
	}

	/**
	 * Sends the saved user and token to zbsl. A reply with what 1 is parsed into a BusiCountBean
	 * and what 2 reports fail; other what values reach neither callback method.
	 */
	@SuppressLint("HandlerLeak")
	public void getBusiCount(final MessageCallback<BusiCountBean,String> callback){
		String url = AppUtils.getInstance().getUrl("zbsl");
		HashMap<String, String> maps = new HashMap<>(2);
		maps.put("entUser", SystemUtil.getSharedString("user"));
		maps.put("token", SystemUtil.getSharedString("token"));
		AppUtils.getInstance().doVolley(url, maps, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1://成功
						String value = msg.getData().getString("value");
						// A parse error here is reported through callback.fail.
						BusiCountBean bean;
						try {
							bean = new Gson().fromJson(value, BusiCountBean.class);
						} catch (Exception e) {
							e.printStackTrace();
							callback.fail("获取在办数量失败");
							break;
						}
						callback.success(bean);
						break;
					case 2://失败
						callback.fail("获取在办数量失败");
						break;
				}
			}
		});
	}

}
