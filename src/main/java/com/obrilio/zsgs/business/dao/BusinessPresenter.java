/*
 * Connects the business screen to BusinessModel by starting requests on the model and forwarding
 * list results to the BaseBus view. Any failure text from the model is replaced with a fixed
 * message. Once destroy clears the view, later callbacks are dropped and getBusiCount sends
 * nothing.
 */
package com.obrilio.zsgs.business.dao;

import com.fentador.qcdzhapp.base.BasePresent;
import com.obrilio.zsgs.bean.BusiBean;
import com.obrilio.zsgs.business.view.BaseBus;
import com.fentador.qcdzhapp.callback.MessageCallback;

import java.util.List;

/**
 * 业务办理
 */

public class BusinessPresenter implements BasePresent {

	private BaseBus view ;

	private BusinessModel model;

	public BusinessPresenter(BaseBus view) {
		this.view = view;
		model=new BusinessModel();
	}

	public void getBusiList(){
		model.getBusiList(new MessageCallback<List<BusiBean>, String>() {
			@Override
			public void success(List<BusiBean> msg) {
				if(view!=null) {
					view.getBusiSuccess(msg);
				}
			}

			@Override
			public void fail(String msg) {
				if(view!=null) {
					view.getBusiFail("获取基本数据失败");
				}
			}
		});
	}

	public void getBusiCount(){
		if(view!=null) {
			model.getBusiCount(new MessageCallback<BusiCountBean, String>() {
				@Override
				public void success(BusiCountBean msg) {

				}

				@Override
				public void fail(String msg) {

				}
			});
		}
	}

	@Override
	public void destroy() {
		if(view!=null) {
			view = null;
		}
	}
}
