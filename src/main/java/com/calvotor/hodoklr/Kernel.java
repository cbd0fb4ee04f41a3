/*
 * Bridges a native game engine and the Android activity: a static block loads three native
 * libraries, native methods expose engine entry points, and plain Java methods give that native
 * code access to platform services. GL work is handed to the view through queueEvent runnables,
 * and DrawIt blocks until the view clears a shared drawing flag. Purchase, license and
 * expansion-file requests all follow one pattern. Each resets a public status field, asks the
 * activity to start the work, then polls with Sleep until another thread changes the field. Paths,
 * locale and device IDs are public fields never assigned in this class and are read back through
 * getters.
 */
package com.calvotor.hodoklr;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Method;
import java.util.Calendar;

public class Kernel
{
	static
	{
		// Kernel vfp library
		Log.d("KERNEL","KAND loading VFP");
		// System.loadLibrary throws UnsatisfiedLinkError if a library is absent, so class
		// initialization fails before any native method can be used.
		System.loadLibrary("vfp");
		Log.d("KERNEL","KAND VFP loaded");
		// Kernel neon library
		Log.d("KERNEL","KAND loading NEON");
		System.loadLibrary("neon");
		Log.d("KERNEL","KAND NEON loaded");
		// Kernel library
		Log.d("KERNEL","KAND loading KAND");
		System.loadLibrary("kand");
		Log.d("KERNEL","KAND loaded");
	}

	/**
	 * 1 while a downloadOnSDCard thread is running and 0 otherwise; a call made while it is 1 is
	 * refused.
	 */
	private int dlFlag = 0;
	private KandActivity act;
	
	/**
	 * Written by another thread; 0 means still pending, and the matching Request method keeps
	 * polling while it stays 0.
	 */
	public int purchaseover = 0;
	public int amzpurchaseover = 0;
	public int smgpurchaseover = 0;
	/**
	 * Packed with the detail field as result + 256 * detail by CheckLicense and
	 * GetCheckLicenseResult.
	 */
	public int licenceresult = 0;
	public int licenceresultdetail = 0;
	public int amzlicenceresult = 0;
	public int amzlicenceresultdetail = 0;
	public String localelanguage;
	public String appsourcedir;
	public String packagename;
	public String applibdir;
	public String appdatadir;
	public String macaddress;
	public String deviceid;
	public long compilationtime;
	/**
	 * Any non-zero value is reported as 1 by IsOldKindleFire.
	 */
	public int isoldkf;
	
	private String cpuinfo;
	private String glinfo;
	
	public Kernel(KandActivity _act) {
		act = _act;
	}
	
	/**
	 * Sets the shared flag, asks the view to render, then polls every 1 ms until the render side
	 * clears the flag. Only after that does native code finish the frame through DrawItEnd.
	 */
	public void DrawIt() {
		KandGL2View.drawing = true;
		KandActivity.view.requestRender();
		while (KandGL2View.drawing)
		{
			Sleep(1);
		}
		DrawItEnd();
	}
	
	public native void DrawItEnd();
	
	
	public native void rungame();
	public native void alInit();
	public native void glInit();
	public native void glResize(int w, int h, float scaleX, float scaleY);
	public native boolean ShaderReload();
	public native void glRender();
	public native void backButtonPressed();
	public native void menuButtonPressed();
	public native void searchButtonPressed();
	
	/**
	 * Interruption or any other exception is logged and swallowed, so the polling loops that call
	 * this simply continue.
	 */
	public void Sleep(int msec) {
		try {
			Thread.sleep(msec);
		}
		catch (Exception e) {
			Log.e("KERNEL", "Thead.sleep Exception: " + e.getMessage());
		}
	}
	
	public native boolean TouchEventHandler(int type, int arg, int x, int y);
	public native void PadConnectEventHandler(int connected);
	public native void TouchPadEventHandler(int start, int select, int a, int b, int x, int y, int l, int r);
	public native void DrctPadEventHandler(float x, float y);
	public native boolean GyroUpdateHandler(float x, float y, float z);
	
	public native void NativeTexCreate(int p_texidx,int p_pagex,int p_pagey,int p_type, int p_mip, int p_ptr);
	public native void NativeTexFree(int p_texidx); 
	public native void NativeVboCreate(int p_gf,int p_gfg,int p_vertex_qt,int p_vbo_indice);
	public native void NativeTexSubImage(int curtex,int x,int y,int sx,int sy, int p_mip, int p_ptr);
	
	/**
	 * Keeps the arguments so the native call runs later, when the view executes the queued event,
	 * rather than on the caller's thread.
	 */
	public class TexFreeMethod implements Runnable
	{
		private int p_texidx;
		public TexFreeMethod(int _p_texidx)
		{
			p_texidx = _p_texidx;
		}
		public void run()
		{
			NativeTexFree(p_texidx);
		}
	}
	public class TexCreateMethod implements Runnable
	{
		private int p_texidx,p_pagex,p_pagey,p_type, p_mip, p_ptr;
		public TexCreateMethod(int _p_texidx,int _p_pagex,int _p_pagey,int _p_type,int _p_mip, int _p_ptr)
		{
			p_texidx = _p_texidx;
			p_pagex = _p_pagex;
			p_pagey = _p_pagey;
			p_type = _p_type;
			p_mip = _p_mip;
			p_ptr = _p_ptr;
		}
		public void run()
		{
			NativeTexCreate(p_texidx,p_pagex,p_pagey,p_type, p_mip, p_ptr);
		}
	}
	public class VboCreateMethod implements Runnable
	{
		private int p_gf,p_gfg,p_vertex_qt,p_vbo_indice;
		public VboCreateMethod(int _p_gf,int _p_gfg,int _p_vertex_qt,int _p_vbo_indice)
		{
			p_gf = _p_gf;
			p_gfg = _p_gfg;
			p_vertex_qt = _p_vertex_qt;
			p_vbo_indice = _p_vbo_indice;
		}
		public void run()
		{
			NativeVboCreate(p_gf,p_gfg,p_vertex_qt,p_vbo_indice);
		}
	}
	public class TexSubImageMethod implements Runnable
	{
		private int curtex,x,y,sx,sy;
		private int p_mip, p_ptr;
		public TexSubImageMethod(int _curtex,int _x,int _y,int _sx,int _sy, int _p_mip, int _p_ptr)
		{
			curtex = _curtex;
			x = _x;
			y = _y;
			sx = _sx;
			sy = _sy;
			p_mip = _p_mip;
			p_ptr = _p_ptr;
		}
		public void run()
		{
			NativeTexSubImage(curtex,x,y,sx,sy,p_mip,p_ptr);
		}
	}
	
	/**
	 * Each of these four wrappers returns at once. The native texture or buffer work happens only
	 * when the view processes the queued runnable, so nothing should be assumed to exist on
	 * return.
	 */
	public void TexFree(int p_texidx)
	{
		KandActivity.view.queueEvent(new TexFreeMethod(p_texidx));
	}
	public void TexCreate(int p_texidx,int p_pagex,int p_pagey,int p_type, int p_mip, int p_ptr)
	{
		KandActivity.view.queueEvent(new TexCreateMethod(p_texidx,p_pagex,p_pagey,p_type, p_mip, p_ptr));
	}
	public void VboCreate(int p_gf,int p_gfg,int p_vertex_qt,int p_vbo_indice)
	{
		KandActivity.view.queueEvent(new VboCreateMethod(p_gf,p_gfg,p_vertex_qt,p_vbo_indice));
	}
	public void TexSubImage(int curtex,int x,int y,int sx,int sy, int p_mip, int p_ptr)
	{
		KandActivity.view.queueEvent(new TexSubImageMethod(curtex,x,y,sx,sy, p_mip, p_ptr));
	}
	
	public native void ChangeStatusOBBFile(int status);

	/**
	 * Returns whatever KandKey.getState reports; no keyboard is opened directly here.
	 */
	public String StartKeyboard()
	{
		return KandKey.getState();
	}
	
	public boolean KeyboardIsDone()
	{
		return KandKey.KeyboardIsDone();
	}
	
	public void KeyboardSetMode(boolean flag) {
		KandKey.SetSingleLineMode(flag);
	}

	public void setCpuInfo(String infos) {
		cpuinfo = infos;
	}
	
	public void setGlInfo(String infos) {
		glinfo = infos;
	}
		
	public native void setDownloadProgress(float progress);
	
	/**
	 * Blocks the caller, checking once per second until purchaseover becomes non-zero. A value of
	 * -1 gets one extra 2.5 s wait; if it is still -1 afterwards, 3 is returned. For example, -1
	 * then -1 returns 3, while -1 then 1 returns 1.
	 */
	public long RequestPurchase(String itemid)
	{
		purchaseover = 0;
		act.RequestPurchase(itemid);
		while(purchaseover == 0)
		{
			Sleep(1000);
			Log.d("KERNEL", "Wait for purchase result");
		}
		if (purchaseover == -1) Sleep(2500);
		if (purchaseover == -1) purchaseover = 3;
		return purchaseover;
	}
	
	/**
	 * Same polling as RequestPurchase but without the -1 handling, so any non-zero value, negative
	 * ones included, is returned unchanged.
	 */
	public long RequestAmazonPurchase(String itemid)
	{
		amzpurchaseover = 0;
		act.RequestAmazonPurchase(itemid);
		while(amzpurchaseover == 0)
		{
			Sleep(1000);
			Log.d("KERNEL", "Wait for amazon purchase result");
		}
		return amzpurchaseover;
	}

	public long RequestSamsungPurchase(String itemGroupID, String itemID)
	{
		smgpurchaseover = 0;
		act.RequestSamsungPurchase(itemGroupID, itemID);
		while(smgpurchaseover == 0)
		{
			Sleep(1000);
		}
		return smgpurchaseover;
	}

	/**
	 * With returnimmediatly == 0, this blocks until licenceresult is non-zero and returns result +
	 * 256 * detail; for example, result 2 and detail 1 give 258. Otherwise it returns 0 at once,
	 * and the packed value is read later through GetCheckLicenseResult, which stays 0 until either
	 * field is written.
	 */
	public long CheckLicense(int returnimmediatly)
	{
		licenceresult = 0;
		licenceresultdetail = 0;
		act.CheckLicense();
		if (returnimmediatly == 0)
		{
			while(licenceresult == 0)
			{
				Sleep(1000);
			}
			return licenceresult + 256 * licenceresultdetail;
		}
		return 0;
	}
	
	public long GetCheckLicenseResult()
	{
		return licenceresult + 256 * licenceresultdetail;
	}
	
	/**
	 * Same flow as CheckLicense, using the amz result and detail fields.
	 */
	public long CheckAmazonLicense(int returnimmediatly)
	{
		amzlicenceresult = 0;
		amzlicenceresultdetail = 0;
		act.CheckAmazonLicense();
		if (returnimmediatly == 0)
		{
			while(amzlicenceresult == 0)
			{
				Sleep(1000);
			}
			return amzlicenceresult + 256 * amzlicenceresultdetail;
		}
		return 0;
	}
	
	public long GetCheckAmazonLicenseResult()
	{
		return amzlicenceresult + 256 * amzlicenceresultdetail;
	}

	public long IsOldKindleFire ()
	{
		return (isoldkf == 0) ? 0 : 1;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the start succeed even when KandActivity.context is not an
	 * activity. Any failure, such as no app able to handle the URI, is printed and ignored.
	 */
	public void OpenExternalLink(String url2open)
	{
		try
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2open));
			browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			KandActivity.context.startActivity(browserIntent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * True while the keyguard restricts input, that is, while the lock screen is up.
	 */
	public boolean IsScreenLocked()
	{
		KeyguardManager myKM = (KeyguardManager) KandActivity.context.getSystemService(Context.KEYGUARD_SERVICE);
		return myKM.inKeyguardRestrictedInputMode();
	}	

	public String GetLocaleLanguage()
	{
		return localelanguage;
	}
	public String GetAppSourceDir()
	{
		return appsourcedir;
	}
	public String GetPackageName()
	{
		return packagename;
	}	
	public String GetAppLibDir()
	{
		return applibdir;
	}	
	public String GetAppDataDir()
	{
		return appdatadir;
	}
	/**
	 * Joins both identifiers with '@'. A null field appears as the text null, for example
	 * null@abc.
	 */
	public String GetMacAddress()
	{
		return macaddress + "@" + deviceid;
	}
	public long GetCompilationTime()
	{
		return compilationtime;
	}
	
	/**
	 * The getters below read KandActivity.httpResponses using this same id.
	 */
	public void GetUrlData(int id, String url, int length, int timeout)
	{    	
    	HttpRequest.GetDataFromUrl(id, url, length, timeout, act);
    }
	
	public String GetResponseBody(int id) {
		return KandActivity.httpResponses[id].ReponseBody; 
    }

	/**
	 * Concatenation with an empty string turns the code into text, for example 200 becomes "200".
	 */
	public String GetResponseCode(int id) {
		return "" + KandActivity.httpResponses[id].Code;
    }

    /**
     * Resets the slot so a later request with this id does not read an old body or code.
     */
    public void ClearResponse(int id) {
    	KandActivity.httpResponses[id].ReponseBody = "";
    	KandActivity.httpResponses[id].Code = 0;
    }
	
	public void printHttpError(int error_index) {
		HttpError.getError(error_index);
    }	
	
	public static native void collectHttpError(int index);
	
	/**
	 * Work runs on a new thread so the caller is not blocked. dlFlag refuses overlapping calls,
	 * which only log an error. fileSize is used only in the log line. After every attempt,
	 * successful or not, native progress is set to 2.0f.
	 */
	public void downloadOnSDCard(final String title,final String url,final String file_name, final int optionFlag, int fileSize, final float startPrgrss, final float endPrgrss) {
						
		Log.d("KERNEL", "downloadOnSDCard: " + fileSize + "Bytes, Min:" + startPrgrss + " max:" + endPrgrss);
		
			if (dlFlag == 0)
			{
				dlFlag = 1;// Set a flag to avoid 2 downloads at a time
				// Creating a thread to download file from server
				// Otherwise, it can raise ANR
				new Thread() {					
					public void run() {						
						
							// Start
							setDownloadProgress(startPrgrss);
							// The dialog takes an integer percentage, for example startPrgrss 0.25
							// becomes 25.
							act.StartProgressDialog(title, optionFlag, (int)(startPrgrss * 100));

							// Begin Dl
							Log.d("KERNEL", "KAND Telecharge " + url + " vers " + file_name);
							HttpAccess http_access = new HttpAccess(url, optionFlag, Kernel.this, act);

							// Some various properties retrieving
							try {
								// System properties are read through reflection because that class
								// is not public in the SDK. Any failure is only logged, and the
								// download still proceeds.
								Class<?> c = Class.forName("android.os.SystemProperties");
								Method get = c.getMethod("get", String.class);
								String serial = (String) get.invoke(c, "ro.serialno");
								String name = (String) get.invoke(c, "ro.product.name");
							} catch(Exception e) {
								Log.w("KERNEL", "Error while retrieving properties");
							}

							// Connect
							http_access.openConnection();
													
							// Then writing the file (with update of progression bar) 
							String file_path = http_access.writeStreamToSDCard(file_name, startPrgrss, endPrgrss);

							// Close it !
							http_access.close();

							// Feedback				
							if (file_path == null) {
								// On failure the dialog is not advanced to endPrgrss, but it is
								// still dismissed below.
								Log.e("KERNEL", "Probleme pendant le telechargement");				
							} else {
								act.UpdateProgressDialog((int)(endPrgrss * 100));
							}

							// Ferme la barre de progression de téléchargement
							act.DismissProgressDialog();
							
							// Fin !
							dlFlag = 0;
							setDownloadProgress(2.0f);
					}
				}.start();
			} else {
				 Log.e("KERNEL", "Carte Sd est deja en cours d'ecriture!");
			}
	}
	
	public void Alert(int exitOption, String title, String strMessage, String ok)
	{
		act.Alert(exitOption, title, strMessage, ok);
	}
	
	/**
	 * param selects the call: 0 logs a plain event, 1 starts a timed event, and 2 ends it. Any
	 * other value shows an alert with exit option 1.
	 */
	public void LogFlurryEvent(String id, int param) {
		if (param == 0) {
			FlurryAgent.logEvent(id);
		} else if (param == 1) {
			FlurryAgent.logEvent(id, true);
		} else if (param == 2) {
			FlurryAgent.endTimedEvent(id);
		} else {
			String message = "Error : " + id + " : bad parameter \'param\' passed to LogEvent";
			Alert(1, "Error", message, "OK");
		}
	}
	
	/**
	 * timer is passed to Vibrator.vibrate as a duration in milliseconds.
	 */
	public void VibrGo(int timer) {
		Vibrator v = (Vibrator) act.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(timer);
	}
	
	public void VibrStop() {
		Vibrator v = (Vibrator) act.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
	}
	
	public boolean VibrExist()
	{
		// Returns false for one manufacturer's models, matched either exactly or by the KF prefix.
		// Every other device returns true, and no hardware is queried.
		if (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF")))
			return false;
		return true;
	}
	
	public boolean IsKindleFirst()
	{
		// Matches the exact model string only, unlike the prefix test in VibrExist.
		return (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.equals("Kindle Fire"));
	}
 
    // Time is in second.
	public void PostNotif(int delaySeconds, int idtag, String message)
	{
		// Get initial time of reference
		Calendar cal = Calendar.getInstance();
		
		// Get context
		Context context = act.getApplicationContext();
		// Schedules a broadcast to AlarmReceiver at now plus delaySeconds; for example, 3600 fires
		// one hour after the call.
		AlarmManager alarmManager = (AlarmManager)act.getSystemService(act.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		
		// Intern data usefull to display notification
		intent.putExtra("icon", R.drawable.icon);
		// Notification settings travel as intent extras, so the broadcast carries everything
		// needed to display it.
		intent.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		intent.putExtra("flag", Notification.FLAG_AUTO_CANCEL);
		String appName = act.getResources().getString(R.string.app_name);
		intent.putExtra("contentTitle", appName);
		intent.putExtra("contentText", message);
		intent.putExtra("Tag", "Notif " + idtag);
		
		// Create pending intent (usefull to cancel notification if needed)
		PendingIntent sender = PendingIntent.getBroadcast(context, idtag, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// Add time to set
		cal.add(Calendar.SECOND, delaySeconds);
	
		// Set notification
		Log.d("KERNEL","Set alarm : " + message);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	public void CancelNotif(int idtag)
	{
		// Get context
		Context context = act.getApplicationContext();
		AlarmManager alarmManager = (AlarmManager)act.getSystemService(act.ALARM_SERVICE);
		// To find the alarm, the PendingIntent must match the one PostNotif made: the same
		// receiver class and the same request code idtag. Extras are not part of the match, so
		// leaving them out here still matches.
		Intent intent = new Intent(context, AlarmReceiver.class);
		
		// Create pending intent (usefull to cancel notification if needed)
		PendingIntent sender = PendingIntent.getBroadcast(context, idtag, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// Cancel notification (If it already has been set)
		alarmManager.cancel(sender);
	}

	public void GetAd(String _zone, int _type)
	{
		act.GetAd(_zone, _type);
	}
	
	public void StopAd()
	{
		act.StopAd();
	}
	
	public void System_KeepScreenOnState(boolean _s)
	{
		act.System_KeepScreenOnState(_s);
	}

	public boolean KC_isUserMP3()
	{
		return act.KC_isUserMP3();
	}
	
	public void InitBurstlyAd(String _keyType1, String _keyType2)
	{
	}

	public void ShowBurstlyAd()
	{
	}

	public void HideBurstlyAd()
	{
	}

	public void ShowBurstlyInter()
	{
	}
	
	public void HideBurstlyInter()
	{	
	}
	
	public long GetBurstlyInterState()
	{
		return 0;
	}
	
	public void AppLovinShowInter()
	{
		act.AppLovinShowInter();
	}
	
	public void VungleShowInter()
	{
		act.VungleShowInter();
	}

	public void VungleSetInterNotRequested() {
		act.VungleSetInterNotRequested();
	}

	public long VungleIsInterRequested() {
		return act.VungleIsInterRequested();
	}

	public long VungleIsInterFullyPlayed() {
		return act.VungleIsInterFullyPlayed();
	}


	public void ApplifierShowInter()
	{
		act.ApplifierShowInter();
	}

	public void NoahConnect()  {
		act.NoahConnect();
	}

	public void PlayhavenStartRequest(String placement)
	{
		act.PlayhavenStartRequest(placement);
	}

	public native int NativePlayhavenStartPurchase(String productId);

	public void Playhaven_RecordingGameOpen()
	{
		act.Playhaven_RecordingGameOpen();
	}

	public void Playhaven_SetTokenAndSecret(String token, String secret)
	{
		act.Playhaven_SetTokenAndSecret(token, secret);
	}

	public void Playhaven_send_result_of_purchase(int purchased)
	{
		act.Playhaven_send_result_of_purchase(purchased);
	}

	public int checkSamsungLicense(boolean p_return_imediatly) {
		return act.checkSamsungLicense(p_return_imediatly);
	}

	public String GetObbFilePath(int return_from_main)
	{
		return act.GetObbFilePath(return_from_main);
	}
	
	public void OBBInitializeDownload()
	{
		// obbStatus is set to 2 before the download starts, so the loop below cannot see an older
		// value. The method returns only once another thread changes the status, checking every
		// 250 ms.
		act.obbStatus = 2;
		act.OBBInitializeDownload();
		while(act.obbStatus == 2)
		{
			Sleep(250);
			Log.d("KERNEL", "Wait for obb download");
		}
	}

	public int OBBGetVersionCode()
	{
		// Delegates to the activity's static helper, passing the activity as context.
		return KandActivity.GetVersionCode(act);
	}
	
	public void Chartboost_Init(String _app_id, String _app_signature)
	{
		act.Chartboost_Init(_app_id, _app_signature);
	}
	
	public void Chartboost_Show()
	{
		act.Chartboost_Show();
	}

	public void SetSegaMarketPlace(int _opt)
	{
		act.SetSegaMarketPlace(_opt);
	}

	public void InitSegaId(String gameId, String gameKey)
	{
		act.InitSegaId(gameId, gameKey);
	}

	public void ShowSegaIDPopup(boolean withShowDialog)
	{
		act.ShowSegaIDPopup(withShowDialog);
	}

	public void logEventToSegaID(String eventName)
	{
		act.logEventToSegaID(eventName);
	}
	/**
	 * Splits sarray into args_count pieces, each ending at a ';'; for example "a;b;" with 2 gives
	 * {"a","b"}. Every piece, the last included, must be followed by ';'.
	 */
	public void logEventToSegaIDWithArgs(String eventName, String args, int args_count, String sarray)
	{
		// Values arrive as one ';'-separated string
		String arr = sarray;
		String [] array = new String[args_count];
		for (int i = 0; i < args_count; i++) {
			array[i] = arr.substring(0, arr.indexOf(';'));
			if (i != (args_count-1) )
				arr = arr.substring(arr.indexOf(';') + 1);
		}
		act.logEventToSegaID(eventName, args, array);
	}
	public void SetSegaIDMoreGames()
	{
		act.SetSegaIDMoreGames();
	}
}
