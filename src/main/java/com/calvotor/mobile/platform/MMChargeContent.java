/*
 * Adapts an SMS purchase SDK to the Chargeable interface. loadConfig must run first. It reads the
 * app ID and key from the first property table and posts SDK setup to the activity. It then builds
 * one PointInfo per remaining table. charge posts an order for the point ChargePlatform has
 * selected, using the purchase object and listener that setup stored. The text getters read that
 * point list. The methods after loadConfig keep no state and return fixed values.
 */
package com.calvotor.mobile.platform;

import com.aspire.demo.IAPHandler;
import com.aspire.demo.IAPListener;

import java.util.Hashtable;

import mm.sms.purchasesdk.SMSPurchase;

public class MMChargeContent implements Chargeable
{
	/**
	 * mPurchase and mListener are assigned only inside the runnable posted by loadConfig, so they
	 * stay null until that runnable has run on the activity.
	 */
	private SMSPurchase mPurchase;
	private IAPListener mListener;
	private int mInitCode;
	private String APPID;
	private String APPKEY;
	private ChargePlatform.PointInfo[] mPointList;
	String infoStr;

	@Override
	public void initCharge() 
	{
		infoStr = null;
		ChargePlatform.setChargeDialogEventHide(true);
	}
	
	@Override
	public void charge(int tag) 
	{
		// The point ordered is chosen by ChargePlatform.getIndex(), not by tag. notifyDismiss runs
		// only if smsOrder returns without throwing.
		ChargePlatform.postActivity(new Runnable()
		{
			public void run() 
			{
				try
				{
					mPurchase.smsOrder(ChargePlatform.getActivity(), mPointList[ChargePlatform.getIndex()].consumeCode, mListener);
					ChargePlatform.notifyDismiss();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}			
		});
	}

	@Override
	public void exitCharge()
	{
	
	}

	@Override
	public String getChargeText(int tag) 
	{
		// Valid tags run from 0 to mPointList.length - 1; anything else yields null. mPointList
		// must already have been built by loadConfig.
		if(tag < 0) return null;
		if(tag >= mPointList.length) return null;
		return mPointList[tag].infoStr;
	}

	@Override
	public String getInfoText(int tag) 
	{
		if(tag < 0) return null;
		if(tag >= mPointList.length) return null;
		// The success text is returned only once ChargePlatform reports this point as charged.
		if(ChargePlatform.isChargedByIndex(tag))
		{
			return mPointList[tag].successStr;
		}
		return null;
	}

	@Override
	public String getConnectText(int tag) 
	{
		return "正在发送短信...";
	}

	@Override
	public int loadConfig(Hashtable<String, String>[] properties)
	{
		// properties[0] holds the app credentials; each later table describes one charge point.
		APPID = properties[0].get("APPID");
		APPKEY = properties[0].get("APPKEY");
		if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)System.out.println("APPID=" + APPID);
		// the app key is a secret, so only whether it is set gets printed
		if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)System.out.println("APPKEY=" + (APPKEY == null ? null : "***"));
		
		ChargePlatform.postActivity(new Runnable()
		{
			public void run() 
			{
				try 
				{
					IAPHandler mHandler = new IAPHandler(ChargePlatform.getActivity());
					mListener = new IAPListener(ChargePlatform.getActivity(), mHandler);
					mPurchase = SMSPurchase.getInstance();
					// Separate try blocks let smsInit still run when setAppInfo throws.
					try 
					{
						mPurchase.setAppInfo(APPID, APPKEY);
					} 
					catch (Exception e1) 
					{
						e1.printStackTrace();
					}
					try 
					{
						mPurchase.smsInit(ChargePlatform.getActivity(), mListener);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}				
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}			
		});
		
		int count;
		// Table i fills slot i - 1 with ID "i". For example, four tables give three points in
		// slots 0 to 2, with IDs "1" to "3", and a count of 3.
		mPointList = new ChargePlatform.PointInfo[properties.length - 1];
		for(int i=1;i<properties.length;i++)
		{
			int SN = i - 1;
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)System.out.println("索引=" + SN);
			String ID = "" + i;
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)System.out.println("ID=" + ID);
			String c0 = properties[i].get("收费点类型");
			if(c0 == null) c0 = "01";
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)System.out.println("收费点类型=" + c0);
			String c1 = properties[i].get("收费点价格");
			int c1int;
			if(c1 == null) c1int = 0; 
			else c1int = Integer.parseInt(c1);
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)System.out.println("收费点价格=" + c1int);
			String c2 = properties[i].get("收费点提示文字");
			if(c2 == null) c2 = "是否激活游戏?";
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)System.out.println("收费点提示文字=" + c2);
			String c2_5 = properties[i].get("可重复收费点");
			boolean isRepeat;
			if(c2_5 == null) isRepeat = false;
			else isRepeat = properties[i].get("可重复收费点").equals("true");
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)System.out.println("可重复收费点=" + isRepeat);
			String c3 = properties[i].get("消费代码");
			if(c3 == null) c3 = "";
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)System.out.println("消费代码=" + c3);
			String c4 = properties[i].get("成功提示文字");
			if(c4 == null) c4 = null;
			if(ChargePlatform.DEBUG_SHOW_PROPERTY_INFO)System.out.println("成功提示文字=" + c4);
			mPointList[i - 1] = new ChargePlatform.PointInfo(SN, ID, c0, c2, c1int, isRepeat, c3);
			// The success text is set after construction because the constructor takes no such
			// argument; it may stay null.
			mPointList[i - 1].successStr = c4;
		}
		count = properties.length - 1;
		return count;
	}

	/**
	 * From here on, every method keeps no state and returns a fixed value.
	 */
	@Override
	public void setMainPointIsPayed() 
	{
		
	}

	@Override
	public void close() 
	{
		
	}

	@Override
	public String getMainPointNotifyID() 
	{
		return null;
	}

	@Override
	public boolean isNetworkDisablePrecheck(int paramInt) 
	{
		return false;
	}

	@Override
	public String getFeedbackInfo(int paramInt) 
	{
		return null;
	}

	@Override
	public void setInfoString(String paramString) 
	{
		
	}

	@Override
	public boolean isChargeByIndexOnline(int index) 
	{
		return false;
	}

	@Override
	public void saveChargeRecordBySDK(int index) 
	{
		
	}
	
	@Override
	public boolean isChargeByIndexBySDK(int index) 
	{
		return false;
	}
}
