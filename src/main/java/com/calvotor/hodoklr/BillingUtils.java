/*
 * Routes one purchase to one of three billing SDKs, chosen by the prefix of the SIM subscriber ID,
 * and reports outcomes to the caller's handler as the public result codes. The first branch works
 * in two steps: billing stores the SMSPurchase and an IAPListener and starts init. The listener
 * then posts INIT_FINISH to this class's own mHandler, which places the order with the stored
 * purchase and listener. The other two branches run only when a remote config flag keyed by a
 * channel string reads "true"; otherwise they post a cancel code. One instance serves the whole
 * process, so the context and main handler come from the first getInstance call.
 */
package com.calvotor.hodoklr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.umeng.analytics.game.UMGameAgent;
import com.unicom.dcLoader.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class BillingUtils {
	// Created by the first getInstance call and never replaced, so later calls get this object
	// with its first context and handler.
	private static BillingUtils utils = null;
	private Context mContext;
	// Receives the CM_*, UN_* and CT_* codes; INIT_FINISH never goes here.
	private Handler mHandlerMain;
	// Set only on the 46000/46002 branch; mHandler dereferences it, which works because only that
	// branch's listener produces INIT_FINISH.
	private SMSPurchase purchase;
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_FINISH: {
				String result = (String) msg.obj;
				// msg.obj is the "reason,payCode" string built in onInitFinish: element 0 is the
				// reason text shown in the toast, element 1 the pay code to order.
				String re_code = result.split(",")[0];
				String payCode = result.split(",")[1];
				Toast.makeText(mContext, re_code, Toast.LENGTH_LONG).show();

				// 初始化完成后调用订购接口
				purchase.smsOrder(mContext, payCode, mListener, "test");
			}
				break;

			default:
				break;
			}
		};
	};
	private IAPListener mListener;

	public static final int BILL_START = 10001;

	// Used only between IAPListener.onInitFinish and mHandler.
	public static final int INIT_FINISH = 10000;

	// Posted to mHandlerMain: CM_* from IAPListener.onBillingFinish, UN_* from the unicom pay
	// listener or a disabled flag, CT_* from the EgamePay callbacks or a disabled flag.
	public static final int CM_SUCCESS = 10002;
	public static final int CM_FAIL = 10003;
	public static final int UN_SUCCESS = 10004;
	public static final int UN_FAIL = 10005;
	public static final int UN_CANCEL = 10006;
	public static final int CT_SUCCESS = 10007;
	public static final int CT_FAIL = 10008;
	public static final int CT_CANCEL = 10009;

	// After the first call the arguments are ignored.
	public static BillingUtils getInstance(Context context, Handler mHandlerMain) {
		if (utils == null)
			utils = new BillingUtils(context, mHandlerMain);
		return utils;
	}

	private BillingUtils(Context context, Handler mHandlerMain) {
		mContext = context;
		this.mHandlerMain = mHandlerMain;
	}

	// Parameters are grouped by prefix: cmmm_ for the first branch, un_ for the second,
	// ut_payAlias for the third. Only the group matching the SIM is used.
	public void billing(String cmmm_appId, String cmmm_appKey,String cmmm_payCode,
			String ut_payAlias,
			String un_appId, String un_cpCode, String un_cpId,
			String un_companyName, String un_tel, String un_appName,
			String un_uid, String un_vaccode, String un_customcode,
			String un_props, String un_money) {
		TelephonyManager telManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// With no subscriber ID the method returns without posting any result. An ID matching none
		// of the four prefixes likewise ends with no message.
		String imsi = telManager.getSubscriberId();
		if (null == imsi)
			return;
		if (imsi.startsWith("46000") || imsi.startsWith("46002")) {// 移动
			purchase = SMSPurchase.getInstance();
			mListener = new IAPListener(mHandler,cmmm_payCode);
			purchase.setAppInfo(cmmm_appId, cmmm_appKey);
			// Only starts init here; the order itself is placed from mHandler.
			handlerCmmm();
		} else if (imsi.startsWith("46001")) {// 联通
			String c = getUnChannel();
			String unKey = "un_" + c;
			// The key is "un_" plus the asset text, e.g. asset "abc" gives "un_abc". parseBoolean
			// enables the branch only for "true" in any case, so a missing param (null) disables
			// it.
			if (Boolean.parseBoolean(UMGameAgent.getConfigParams(mContext,
					unKey))) {
				handlerUnicom(un_appId, un_appName, un_companyName, un_cpCode,
						un_cpId, un_tel, un_uid, un_vaccode, un_customcode,
						un_props, un_money);
			} else {
				Toast.makeText(mContext, "暂不支持联通计费", Toast.LENGTH_LONG).show();
				mHandlerMain.obtainMessage(UN_CANCEL, "暂不支持联通计费")
						.sendToTarget();
			}
		} else if (imsi.startsWith("46003")) {// 电信
			// The channel comes from manifest meta-data, e.g. EGAME_CHANNEL 123 gives the key
			// "ct_123".
			String c = getUtChannel() ;
			String ctKey = "ct_" +c;
			if(Boolean.parseBoolean(UMGameAgent.getConfigParams(mContext, ctKey))){
				handlerUT(ut_payAlias);
			}else{
				Toast.makeText(mContext, "暂不支持电信计费", Toast.LENGTH_LONG).show();
				mHandlerMain.obtainMessage(CT_CANCEL, "")
						.sendToTarget();
			}
		}
	}

	// 获取预装渠道
	private String getUnChannel() {
		// Lines are joined with no separator; a missing asset or read error yields whatever was
		// read so far, often "", giving the key "un_".
		String Result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(mContext
					.getResources().getAssets().open("premessable.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	// 电信渠道
	private String getUtChannel(){
		ApplicationInfo appInfo;
		try {
			appInfo = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			// getInt returns 0 for an absent key, so the channel is then "0"; the text is never
			// empty, so the return here is the normal path.
			String msg = String.valueOf(appInfo.metaData.getInt("EGAME_CHANNEL"));
			if(!TextUtils.isEmpty(msg)){
				return msg;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Only a missing package falls through to "".
			e.printStackTrace();
		}
		return "";
	}
	
	
	private void handlerCmmm() {
		purchase.smsInit(mContext, mListener);
	}
	
	private void handlerUT(String alias){
		// Each callback forwards the alias as the message object; payFailed drops the error code.
		EgamePay.pay(mContext, alias, new EgamePayListener() {
			@Override
			public void paySuccess(String alias) {
				mHandlerMain.obtainMessage(CT_SUCCESS, alias)
						.sendToTarget();
			}
			@Override
			public void payFailed(String alias, int errorInt) {
				mHandlerMain.obtainMessage(CT_FAIL, alias).sendToTarget();
			}
			@Override
			public void payCancel(String alias) {
				mHandlerMain.obtainMessage(CT_CANCEL, alias).sendToTarget();
			}
		});
	}

	private void handlerUnicom(String appId, String appName,
			String companyName, String cpCode, String cpId, String tel,
			String uid, String vaccode, String customcode, String props,
			String money) {

		// This listener only shows the error text; it posts nothing to mHandlerMain.
		Utils.getInstances().init(mContext, appId, cpCode, cpId, companyName,
				tel, appName, "", new Utils.UnipayPayResultListener() {

					@Override
					public void PayResult(String paycode, int flag,
							String error) {
						Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
					}
				});
		Utils.getInstances().setBaseInfo(mContext, false, true, "");

		// The order number is the current local time as a 14-digit yyyyMMddHHmmss string.
		Utils.getInstances().pay(mContext, vaccode, customcode, props, money,
				new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
				new Utils.UnipayPayResultListener() {

					public void PayResult(String paycode, int state, String error) {
						// States 9 and 15 map to UN_SUCCESS, 2 to UN_FAIL, 3 to UN_CANCEL; any
						// other state posts nothing.
						if (state == 9) {
							mHandlerMain.sendEmptyMessage(UN_SUCCESS);
						}
						if (state == 15) {
							mHandlerMain.sendEmptyMessage(UN_SUCCESS);
						} else if (state == 2) {
							mHandlerMain.sendEmptyMessage(UN_FAIL);
						} else if (state == 3) {
							mHandlerMain.sendEmptyMessage(UN_CANCEL);
						}
					}
				});
	}

	// Inner class so onBillingFinish can post to the outer mHandlerMain, while the init result
	// goes to the handler given here.
	public class IAPListener implements OnSMSPurchaseListener {
		private final String TAG = "IAPListener";
		private Handler iapHandler;
		private String payCode;

		public IAPListener(Handler handler,String payCode) {
			super();
			iapHandler = handler;
			this.payCode = payCode;
		}

		@Override
		public void onInitFinish(int code) {
			Log.d(TAG, "Init finish, status code = " + code);
			// The pay code is appended after a comma so that mHandler can split it back out.
			String result = "初始化结果：" + SMSPurchase.getReason(code);
			iapHandler.obtainMessage(INIT_FINISH,
					result + "," + payCode).sendToTarget();

		}

		@Override
		public void onBillingFinish(int code, HashMap arg1) {
			Log.d(TAG, "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			// Codes 1001 and 1214 count as success. The text gains ",Paycode:X" and ",tradeid:Y"
			// only for non-blank map values, and with a null map nothing is posted.
			if ((code == 1001) || (code == 1214)) {
				if (arg1 != null) {
					String paycode = (String) arg1.get("Paycode");
					if ((paycode != null) && (paycode.trim().length() != 0)) {
						result = result + ",Paycode:" + paycode;
					}
					String tradeID = (String) arg1.get("TradeID");
					if ((tradeID != null) && (tradeID.trim().length() != 0)) {
						result = result + ",tradeid:" + tradeID;
					}
					mHandlerMain.obtainMessage(CM_SUCCESS, result)
							.sendToTarget();
				}

			} else {
				// Any other code posts CM_FAIL with the SDK's reason text.
				result = "订购结果：" + SMSPurchase.getReason(code);
				mHandlerMain.obtainMessage(CM_FAIL, result).sendToTarget();
			}

		}

	}
}
