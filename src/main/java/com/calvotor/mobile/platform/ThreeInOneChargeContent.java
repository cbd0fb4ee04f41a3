/*
 * Carrier payment backend that loads charge points from configuration tables and runs purchases
 * through BillingUtils, reporting outcomes to ChargePlatform. loadConfig must run first: it fills
 * the carrier identity fields from table 0 and builds mPointList, which charge, getChargeText,
 * getInfoText and both result paths index. charge posts work to ChargePlatform.postActivity, where
 * a Handler maps BillingUtils result codes to success, fail and finish calls.
 * ChargeEgamePlayListener does the same for EgamePayListener callbacks. On cancel, both paths set
 * infoStr, which initCharge clears for the next purchase.
 */
package com.calvotor.mobile.platform;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePayListener;

import com.calvotor.hodoklr.BillingUtils;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Hashtable;

public class ThreeInOneChargeContent implements Chargeable {
	// 0.MM data
	private String mm_app_id;
	String mm_app_key;
	// 1.UNICOM data
	String un_app_id;
	String un_sp_id;
	String un_sp_vac_id;
	String un_sp_name;
	String un_sp_tel;
	String un_app_name;

	/**
	 * Built by loadConfig: slot k holds table k+1 of its argument. The array stays null until
	 * loadConfig runs.
	 */
	ChargePlatform.PointInfo[] mPointList;
	/**
	 * Holds the cancel message after a user cancels; initCharge resets it to null.
	 */
	String infoStr;

	// Override start=====================================
	@Override
	public void initCharge() {
		infoStr = null;
	}

	@Override
	public void charge(int index) {
		// The Handler is created inside the posted runnable, so it binds to the Looper of whatever
		// thread ChargePlatform.postActivity runs it on.
		ChargePlatform.postActivity(new Runnable() {
			@Override
			public void run() {
				// 0.MM billing
				// 计费结果: 10002/10004/10007 成功, 10006/10009 取消, 其他 失败
				Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// Success branches report success, then add the point's price through
						// chargeFee; notifyFinishCharge is the last call of every branch.
						case 10002:
							System.out.println("Success:" + msg.obj);
							ChargePlatform.notifyChargeSuccess();
							ChargePlatform.chargeFee(mPointList[ChargePlatform.getIndex()].price);
							ChargePlatform.notifyFinishCharge();
							break;
						// Codes 10003, 10005 and 10008 behave exactly like the default branch.
						case 10003:
							System.out.println("Failed:" + msg.obj);
							ChargePlatform.notifyChargeFail();
							ChargePlatform.notifyFinishCharge();
							break;
						case 10004:
							System.out.println("Success:" + msg.obj);
							ChargePlatform.notifyChargeSuccess();
							ChargePlatform.chargeFee(mPointList[ChargePlatform.getIndex()].price);
							ChargePlatform.notifyFinishCharge();
							break;
						case 10005:
							System.out.println("Failed:" + msg.obj);
							ChargePlatform.notifyChargeFail();
							ChargePlatform.notifyFinishCharge();
							break;
						case 10006:
							System.out.println("Cancel:" + msg.obj);
							infoStr = "用户取消，退出收费";
							ChargePlatform.notifyChargeFail();
							ChargePlatform.notifyFinishCharge();
							break;
						case 10007:
							System.out.println("Success:" + msg.obj);
							ChargePlatform.notifyChargeSuccess();
							ChargePlatform.chargeFee(mPointList[ChargePlatform.getIndex()].price);
							ChargePlatform.notifyFinishCharge();
							break;
						case 10008:
							System.out.println("Failed:" + msg.obj);
							ChargePlatform.notifyChargeFail();
							ChargePlatform.notifyFinishCharge();
							break;
						case 10009:
							System.out.println("Cancel:" + msg.obj);
							infoStr = "用户取消，退出收费";
							ChargePlatform.notifyChargeFail();
							ChargePlatform.notifyFinishCharge();
							break;
						default:
							System.out.println("Failed:" + msg.obj);
							ChargePlatform.notifyChargeFail();
							ChargePlatform.notifyFinishCharge();
							break;
						}
					}
				};
				// The point used is the one at ChargePlatform.getIndex(). Price goes through
				// integer division by 100 before becoming text: 1000 gives "10" and 150 gives "1".
				// The uid argument is the literal "uid".
				BillingUtils.getInstance(ChargePlatform.getActivity(), mHandler).billing(mm_app_id, mm_app_key, mPointList[ChargePlatform.getIndex()].consumeCode, mPointList[ChargePlatform.getIndex()].id, un_app_id, un_sp_id, un_sp_vac_id, un_sp_name, un_sp_tel, un_app_name, "uid", mPointList[ChargePlatform.getIndex()].temp1, mPointList[ChargePlatform.getIndex()].type, mPointList[ChargePlatform.getIndex()].infoStr, (mPointList[ChargePlatform.getIndex()].price / 100) + "");
			}
		});
	}

	@Override
	public void exitCharge() {
	}

	@Override
	public String getChargeText(int index) {
		// Out-of-range indices return null instead of throwing; mPointList must already be built
		// by loadConfig.
		if(index < 0) return null;
		if(index >= mPointList.length)	return null;

		return mPointList[index].infoStr;
	}

	@Override
	public String getInfoText(int index) {
		if(index < 0) return null;
		if(index >= mPointList.length)	return null;
		// The success text is returned only once ChargePlatform reports the point as charged; a
		// missing 成功提示文字 entry also yields null.
		if(!ChargePlatform.isChargedByIndex(index)) return null;

		return mPointList[index].successStr;
	}

	@Override
	public String getConnectText(int index) {
		// The same text is returned for every index.
		return "正在发送短信...";
	}

	@Override
	public int loadConfig(Hashtable<String, String> infoList[]) {
		// 更新友盟Online Config参数
		UMGameAgent.updateOnlineConfig(ChargePlatform.getActivity());
		
		// Table 0 holds the carrier settings and each later table holds one charge point, so N
		// tables give N-1 points. An empty array makes the size -1 and throws
		// NegativeArraySizeException.
		mPointList = new ChargePlatform.PointInfo[infoList.length - 1];
		
		String strTemp;
		// 1.初始化全局变量
		// 0.MM data
		strTemp = infoList[0].get("移动MMAPPID");
		// Each missing carrier key falls back to a fixed default, so an absent global key never
		// stops loading.
		if(strTemp == null) 			mm_app_id = "123456789012345678901234";
		else							mm_app_id = strTemp;
		if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
		System.out.println("移动MMAPPID=" + mm_app_id);
		strTemp = infoList[0].get("移动MMAPPKEY");
		if(strTemp == null) 			mm_app_key = "123456789012345678901234";
		else							mm_app_key = strTemp;
		if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
		System.out.println("移动MMAPPKEY=" + mm_app_key);
		// 1.UNICOM data
		strTemp = infoList[0].get("联通作品编号");
		if(strTemp == null) 			un_app_id = "123456789012345678901234";
		else							un_app_id = strTemp;
		if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
		System.out.println("联通作品编号=" + un_app_id);
		strTemp = infoList[0].get("联通开发商编号");
		if(strTemp == null) 			un_sp_id = "123456789012345678901234";
		else							un_sp_id = strTemp;
		if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
		System.out.println("联通开发商编号=" + un_sp_id);
		strTemp = infoList[0].get("联通开发商VAC编号");
		if(strTemp == null) 			un_sp_vac_id = "123456789012345678901234";
		else							un_sp_vac_id = strTemp;
		if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
		System.out.println("联通开发商VAC编号=" + un_sp_vac_id);
		strTemp = infoList[0].get("联通开发商公司");
		if(strTemp == null) 			un_sp_name = "123456789012345678901234";
		else							un_sp_name = strTemp;
		if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
		System.out.println("联通开发商公司=" + un_sp_name);
		strTemp = infoList[0].get("联通开发商客服号码");
		if(strTemp == null) 			un_sp_tel = "123456789012345678901234";
		else							un_sp_tel = strTemp;
		if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
		System.out.println("联通开发商客服号码=" + un_sp_tel);
		strTemp = infoList[0].get("联通应用名称");
		if(strTemp == null) 			un_app_name = "123456789012345678901234";
		else							un_app_name = strTemp;
		if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
		System.out.println("联通应用名称=" + un_app_name);
		
		// 2.初始化收费点
		for(int i = 1; i < infoList.length; i++) {
			// j is the zero-based point id and matches the slot in mPointList; for example, table
			// 3 becomes point 2.
			int j = i - 1;
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
			System.out.println("索引=" + j);
			// 0.电信道具别名
			String id;
			strTemp = infoList[i].get("电信道具别名");
			if(strTemp == null)				id = "123456789012345678901234";
			else							id = strTemp;
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
			System.out.println("电信道具别名=" + id);
			
			// 1.联通第三方支付计费码
			String type;
			strTemp = infoList[i].get("联通第三方支付计费码");
			if(strTemp == null) 			type = "UNICOM_PAY_CODE_PLACEHOLDER";
			else							type = strTemp;
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
			System.out.println("联通第三方支付计费码=" + type);
			
			// 2.价格
			int price;
			// A missing amount defaults to 1000, while a present but non-numeric one throws
			// NumberFormatException and aborts loading.
			strTemp = infoList[i].get("联通金额");
			if(strTemp == null)				price = 1000;
			else							price = Integer.parseInt(strTemp);
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
			System.out.println("收费点价格=" + price);
			
			// 3.联通道具名称
			String info;
			strTemp = infoList[i].get("联通道具名称");
			if(strTemp == null) 			info = "是否激活游戏?";
			else							info = strTemp;
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
			System.out.println("联通道具名称=" + info);
			
			// 4.可重复收费点
			boolean repeat;
			strTemp = infoList[i].get("可重复收费点");
			// Only the exact text "true" marks a point repeatable; any other value, or a missing
			// key, gives false.
			if(strTemp == null)		repeat = false;
			else					repeat = infoList[i].get("可重复收费点").equals("true");
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
			System.out.println("可重复收费点=" + repeat);
			
			// 5.移动交易计费码
			String consumeCode;
			strTemp = infoList[i].get("移动交易计费码");
			// A missing consume code becomes an empty string rather than null, unlike successStr
			// and temp1 below.
			if(strTemp == null) 			consumeCode = "";
			else							consumeCode = strTemp;
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
			System.out.println("移动交易计费码=" + consumeCode);
			
			// 6.成功提示文字
			String successStr;
			strTemp = infoList[i].get("成功提示文字");
			if(strTemp == null) 		successStr = null;
			else						successStr = strTemp;
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
			System.out.println("成功提示文字=" + successStr);
			
			// 7.保留1
			String temp1;
			strTemp = infoList[i].get("联通话费计费码");
			if(strTemp == null) 		temp1 = null;
			else						temp1 = strTemp;
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)
			System.out.println("联通话费计费码=" + temp1);
			
			mPointList[i - 1] = new ChargePlatform.PointInfo(j,
					id,
					type,
					info,
					price,
					repeat,
					consumeCode);
			
			// successStr and temp1 are not constructor parameters, so they are set on the new
			// PointInfo afterwards; both may be null.
			mPointList[i - 1].successStr = successStr;
			mPointList[i - 1].temp1 = temp1;
		}
		// Reached only after every point is built, so an exception above leaves this call unmade.
		ChargePlatform.setChargeDialogEventHide(true);

		// The return value equals mPointList.length.
		return infoList.length - 1;
	}

	/**
	 * These overrides do nothing or return fixed values: null texts, and false for every online,
	 * SDK and precheck query.
	 */
	@Override
	public void setMainPointIsPayed() {
	}
	@Override
	public void close() {
	}
	@Override
	public String getMainPointNotifyID() {
		return null;
	}
	@Override
	public boolean isNetworkDisablePrecheck(int i) {
		return false;
	}
	@Override
	public String getFeedbackInfo(int paying_index) {
		return null;
	}
	@Override
	public void setInfoString(String str) {
	}
	@Override
	public boolean isChargeByIndexOnline(int index) {
		return false;
	}
	@Override
	public boolean isChargeByIndexBySDK(int index) {
		return false;
	}
	@Override
	public void saveChargeRecordBySDK(int paying_index) {
	}
	// Override end=======================================
	
	class ChargeEgamePlayListener implements EgamePayListener{
		/**
		 * Results from the Egame SDK arrive through this listener in the same success, fail and
		 * cancel order as the Handler in charge. Success also shows a short toast before
		 * notifying.
		 */
		@Override
		public void paySuccess(String alias) {
			System.out.println("Success:" + alias);
			Toast.makeText(ChargePlatform.getActivity(), "付费成功", Toast.LENGTH_SHORT).show();
			ChargePlatform.notifyChargeSuccess();
			ChargePlatform.chargeFee(mPointList[ChargePlatform.getIndex()].price);
			ChargePlatform.notifyFinishCharge();
		}
		@Override
		public void payFailed(String alias, int erroeInt) {
			System.out.println("Failed:" + alias);
			// Failure is reported before the error code is translated; the text below goes only to
			// standard output.
			ChargePlatform.notifyChargeFail();
			ChargePlatform.notifyFinishCharge();
			String errorInfo = "";
			switch (erroeInt) {
			case -100:
				errorInfo = "Activity对象为空";
				break;
			case -101:
				errorInfo = "feeInfo.dat计费文件未找到或者数据读取异常";
				break;
			case -102:
				errorInfo = "无法读取当前应用信息";
				break;
			case -103:
				errorInfo = "应用校验失败，申报信息和当前产品不一致";
				break;
			case -202:
				errorInfo = "计费道具别名错误";
				break;
			case -201:
				errorInfo = "计费回调对象为空";
				break;
			case -200:
				errorInfo = "初始化失败，无法进行计费";
				break;
			case -205:
				errorInfo = "自定义参数格式异常";
				break;
			case -204:
				errorInfo = "SERVICE_CODE数据异常";
				break;
			case -203:
				errorInfo = "渠道ID数据异常";
				break;
			case -206:
				errorInfo = "计费方法调用过快";
				break;
			case -207:
				errorInfo = "计费短信发送失败";
				break;
			default:
				errorInfo = "发送失败";
				break;
			}
			System.out.println("payFailed errorNum=" + erroeInt + ", errorInfor=" + errorInfo);
		}
		@Override
		public void payCancel(String alias) {
			System.out.println("Cancel:" + alias);
			// Sets the same cancel message as Handler codes 10006 and 10009.
			infoStr = "用户取消，退出收费";
			ChargePlatform.notifyChargeFail();
			ChargePlatform.notifyFinishCharge();
		}
	}
}
