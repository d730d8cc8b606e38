/*
 * Callbacks a screen implements to receive the enabled business list or a failure message.
 */
package com.obrilio.zsgs.business.view;

import com.obrilio.zsgs.bean.BusiBean;

import java.util.List;

/**
 * 业务办理
 */

public interface BaseBus {

	void getBusiSuccess(List<BusiBean> list);

	void getBusiFail(String msg);
}
