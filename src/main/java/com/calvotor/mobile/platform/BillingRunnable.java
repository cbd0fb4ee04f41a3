/*
 * Runnable that refreshes the Umeng online config and then starts a BillingUtils billing call for
 * the charge point at ChargePlatform.getIndex(). The call uses the carrier fields of a
 * ThreeInOneChargeContent, a caller-supplied uid, and a caller-supplied Handler for results.
 */
package com.calvotor.mobile.platform;

import android.os.Handler;

import com.calvotor.hodoklr.BillingUtils;
import com.umeng.analytics.game.UMGameAgent;

class BillingRunnable implements Runnable {
	ThreeInOneChargeContent content;
	Handler handler;
	String uid;

	BillingRunnable(ThreeInOneChargeContent content, Handler handler, String uid) {
		this.content = content;
		this.handler = handler;
		this.uid = uid;
	}

	@Override
	public void run() {
		UMGameAgent.updateOnlineConfig(ChargePlatform.getActivity());// 更新在线参数
		// Price is passed as its plain integer text, so 1000 becomes "1000"; the fields are read
		// directly because both classes share a package.
		BillingUtils.getInstance(ChargePlatform.getActivity(), handler).billing(
				content.mm_app_key, content.un_app_id,
				content.mPointList[ChargePlatform.getIndex()].consumeCode,
				content.mPointList[ChargePlatform.getIndex()].id,
				content.un_sp_id, content.un_sp_vac_id,
				content.un_sp_name, content.un_sp_tel, content.un_app_name,
				uid, "",
				content.mPointList[ChargePlatform.getIndex()].temp1,
				content.mPointList[ChargePlatform.getIndex()].type,
				content.mPointList[ChargePlatform.getIndex()].infoStr,
				content.mPointList[ChargePlatform.getIndex()].price + "");
	}

}
