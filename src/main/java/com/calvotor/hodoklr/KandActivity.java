/*
 * Hosts the game: onCreate builds a Kernel and the GL view, wires up the pad, HID, sensor and
 * location input, and sets up whichever licensing, store, analytics and ad SDKs the static b*
 * flags switch on. launchThread then runs ker.rungame on its own thread. Results of slow or
 * asynchronous work (HTTP replies, license checks, purchases, ad progress) are not returned to the
 * caller. They are written into ker fields, the static httpResponses slots or vungleAdState, where
 * later calls read them. Lifecycle, focus, touch and key events are forwarded to the kernel as
 * numeric TouchEventHandler codes or button calls. Most methods that touch dialogs, views or SDK
 * objects post their work with runOnUiThread.
 */
package com.calvotor.hodoklr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.bda.controller.Controller;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBOrientation;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.mobileapptracker.MobileAppTracker;
import com.otherlevels.android.library.OlAndroidLibrary;
import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;
import com.samsung.zirconia.Zirconia;
import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.listener.SGPushListener;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import jp.noahapps.sdk.Noah;

public class KandActivity extends Activity implements LocationListener, Noah.On15minutesListener,
		Noah.OnBannerListener, Noah.OnBannerViewListener, Noah.OnCommittedListener, Noah.OnConnectedListener,
		Noah.OnDeletedListener, Noah.OnGetPointListener, Noah.OnGUIDListener, Noah.OnPurchasedListener,
		Noah.OnReviewListener, Noah.OnRewardViewListener, Noah.OnUsePointListener, IApplifierImpactListener {

	/**
	 * Set in onCreate to the newest instance; checkPlayServices and the static DownloadOBBFile go
	 * through it, so both need onCreate to have run first.
	 */
	static KandActivity activity;
	public static Context context;
	public static KandError error;

	public static KandGL2View view;
	/**
	 * Written only by onLocationChanged; location_defined stays false until the first non-null fix
	 * arrives, so the coordinates mean nothing before then.
	 */
	public static double longitude, latitude;
	public static boolean location_defined = false;
	/**
	 * Mirrors the last onWindowFocusChanged value; it starts true so the first onResume sends the
	 * kernel its resume codes before any focus event has arrived.
	 */
	public static boolean isfocus = true;
	/**
	 * playhaven_launched becomes true once Playhaven_SetTokenAndSecret succeeds and makes onResume
	 * resend the open request; canLaunchPlayhaven gates PlayhavenStartRequest so that only one
	 * placement is in flight at a time.
	 */
	private boolean playhaven_launched;
	private boolean canLaunchPlayhaven;

	/**
	 * Set by the game thread itself when it starts, so it stays null until launchThread's thread
	 * has actually begun running.
	 */
	public static Thread gameloopthread;
	public Kernel ker;
	/**
	 * One slot per concurrent request, indexed by the slot number carried in a handler message's
	 * arg1; Code starts at 0 and the handler sets 1 for success or 2 for error.
	 */
	public static httpResponse[] httpResponses;
	public static Object synchObj;
	public static LocationManager loc_mgr;

	public static RelativeLayout layout;
	public static RelativeLayout bLayout;
	private RelativeLayout.LayoutParams bLayoutParams;
	public static ProgressDialog progressBar;

	PowerManager powermanager;
	PowerManager.WakeLock wakelock;

	public MobileAppTracker mobileAppTracker = null;

	public static boolean bAppLovin = false;
	public static boolean bVungle = true;
	public static boolean bApplifier = false;
	public static boolean bNoah = false;
	public static boolean bSegaIdPN = true;
	public static boolean bChartboost = false;
	/**
	 * Sizes httpResponses; slot numbers sent to the handler must be from 0 to 7, or the array
	 * access throws.
	 */
	private static int maxSimultaneousRequest = 8;
	public static boolean bAppTracker = false;
	public static boolean bAdMAnager = false;
	public static boolean bSamsungLVL = false;
	public static boolean bAmazonLVL = false;
	public static boolean bLVL = true;
	private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
			19, 20 };

	public static boolean bBurstly = false;
	public static boolean bBurstlyAdaptors = false;
	public static boolean BurstlyInterOnScreen = false;
	public long BurstlyTime;
	public static boolean BurstlyInitialised = false;
	public static boolean bAmazonInAppPurchase = false;	
	public static boolean bAmazonReceivedUser = false;
	public static boolean bSamsungInAppPurchase = false;
	public static boolean bInAppPurchase = true;
	public static boolean bBillingSupported = false;
	public static boolean bBillingInAppSupported = false;
	private String AmazonCurrentUser;
	/**
	 * Sent as the IapMode extra to PurchaseOneItem in RequestSamsungPurchase.
	 */
	private static final int IAP_MODE = 1;
	private SamsungIapHelper mSamsungIapHelper = null;

	private boolean NoahWasConnected = false;
	/**
	 * Ad state machine: 0 idle, 1 ad requested, 2 watched to at least 80 percent; VungleShowInter,
	 * its listener and the three Vungle query methods move it between these values.
	 */
	private long vungleAdState = 0;

	AudioManager audiomanager;
	public boolean bApplifierAvailable;

	/**
	 * 1 when no expansion download is running (files present or none needed), 2 once one has been
	 * requested or started; initializeDownload and OBBInitializeDownload set it.
	 */
	public int obbStatus;
	private static final String EXP_PATH = "/Android/obb/";

	private String main_obb_file_path;
	/**
	 * Expansion files the game expects, each checked against storage by expansionFilesDelivered
	 * for presence and exact byte size.
	 */
	private static final XAPKFile[] xAPKS = { new XAPKFile(true, 35, 83438062), };

	private String patch_obb_file_path;

	public IStub mDownloaderClientStub;

	KandControllerListener padControllerListener;
	Controller mController;
	public KandControllerHID mHIDCont;

	private static final String INAPPPURCHASETAG = "InAppPurchase";

	private KandActivityPurchaseObserver mKandActivityPurchaseObserver;

	private BillingService mBillingService;
	private Zirconia mZirconia;

	/**
	 * Filled in from outside checkSamsungLicense, which sets bWaitingResultSamsungLVL and waits
	 * until it is cleared before combining these two codes.
	 */
	public int iResultSamsungLVL = 0;
	public int iResultSamsungError = 0;
	public boolean bWaitingResultSamsungLVL = false;

	private Handler mHandler;

	// Stores HTTP results: arg1 is the request slot, arg2 the maximum body length
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is a failure and 1 a success; other values are ignored and leave the slot
			// untouched.
			switch (msg.what) {
			case 0:
				Log.d("KERNEL", "response: error for request" + msg.arg1);
				// Error text is stored without the length cut applied to successful bodies.
				httpResponses[msg.arg1].ReponseBody = (String) msg.obj;
				httpResponses[msg.arg1].Code = 2;
				break;
			case 1:
				Log.d("KERNEL", "response successful for request" + msg.arg1);
				String result = (String) msg.obj;
				// Bodies longer than arg2 characters are cut; for example a 5000-character reply
				// with arg2 = 1024 keeps its first 1024 characters.
				if (result.length() > msg.arg2) {
					result = result.substring(0, msg.arg2);
				}
				httpResponses[msg.arg1].ReponseBody = result;
				httpResponses[msg.arg1].Code = 1;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives billing callbacks once ResponseHandler has it registered and turns them into
	 * ker.purchaseover codes: 1 bought, 2 canceled, -1 failed; RequestPurchase itself adds 4 and
	 * 5.
	 */
	private class KandActivityPurchaseObserver extends PurchaseObserver {
		protected String currentItemId;

		public KandActivityPurchaseObserver(Handler handler) {
			super(KandActivity.this, handler);
		}

		public void onBillingSupported(boolean supported, String type) {

			Log.i(INAPPPURCHASETAG, "InAppPurchase -----> onBillingSupported: type: " + type + " result: " + supported);

			// A null type answers the general billing check and "inapp" the in-app check;
			// RequestPurchase needs both flags set, and neither is ever reset to false here.
			if (type == null) {
				bBillingSupported = true;
			} else if (type.equals("inapp")) {
				bBillingInAppSupported = true;
			}
		}

		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String developerPayload) {

			Log.i(INAPPPURCHASETAG, "InAppPurchase -----> onPurchaseStateChange: itemId: " + itemId + " "
					+ purchaseState);

			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				// Only a purchase of the item last requested through RequestPurchase counts as
				// completed; any other purchased item is only logged.
				if (itemId.equals(currentItemId)) {
					ker.purchaseover = 1;
				}
			}
		}

		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			Log.i(INAPPPURCHASETAG, "InAppPurchase -----> onRequestPurchaseResponse");
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(INAPPPURCHASETAG, "InAppPurchase -----> purchase was successfully sent to server");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i(INAPPPURCHASETAG, "InAppPurchase -----> user canceled purchase");
				ker.purchaseover = 2;
			} else {
				// On any other failure, the code waits 100 ms through ker.Sleep and then asks for
				// a transaction restore, whose outcome is only logged.
				Log.i(INAPPPURCHASETAG, "InAppPurchase -----> purchase failed " + responseCode);
				ker.purchaseover = -1;
				ker.Sleep(100);
				mBillingService.restoreTransactions();
			}
		}

		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.d(INAPPPURCHASETAG, "completed RestoreTransactions request");
			} else {
				Log.d(INAPPPURCHASETAG, "RestoreTransactions error: " + responseCode);
			}
		}

	}

	/**
	 * Starts a new thread on every call; gameloopthread then points at whichever started thread
	 * ran its first line last.
	 */
	public void launchThread() {
		Thread t = new Thread() {
			public void run() {
				setName("Game loop");
				gameloopthread = Thread.currentThread();
				ker.rungame();
			}
		};
		t.start();
	}

	/**
	 * Non-static inner class, so each instance belongs to an activity instance; onCreate fills
	 * every slot with Code 0 and an empty body.
	 */
	public class httpResponse {
		public int Code;
		public String ReponseBody;
	}

	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;

	/**
	 * Maps the checker's answer to ker.licenceresult (1 allow, 2 not allowed, 3 application error)
	 * with the policy reason or error code in licenceresultdetail; answers that arrive while the
	 * activity is finishing are dropped.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow(int policyReason) {
			if (isFinishing()) {
				return;
			}
			ker.licenceresult = 1;
			ker.licenceresultdetail = policyReason;
		}

		public void dontAllow(int policyReason) {
			if (isFinishing()) {
				return;
			}

			ker.licenceresult = 2;
			ker.licenceresultdetail = policyReason;
		}

		public void applicationError(int errorCode) {
			if (isFinishing()) {
				return;
			}

			ker.licenceresult = 3;
			ker.licenceresultdetail = errorCode;
		}
	}

	/**
	 * With bLVL off the kernel gets result 4 at once, so it always receives some answer; mChecker
	 * exists only if bLVL was already true when onCreate ran.
	 */
	public void CheckLicense() {
		if (bLVL) {
			mChecker.checkAccess(mLicenseCheckerCallback);
		} else {
			ker.licenceresult = 4;
		}

	}

	/**
	 * Makes no store call: the result is fixed at 1 with detail 0x100 when bAmazonLVL is set, else
	 * 4.
	 */
	public void CheckAmazonLicense() {
		if (bAmazonLVL) {
			ker.amzlicenceresult = 1;
			ker.amzlicenceresultdetail = 0x100;
		} else {
			ker.amzlicenceresult = 4;
		}

	}

	/**
	 * Needs both billing flags from onBillingSupported; 4 means billing is off or unsupported, and
	 * 5 means the service refused the request or gave no request id.
	 */
	public void RequestPurchase(String itemid) {

		if (bInAppPurchase && bBillingSupported && bBillingInAppSupported) {
			// currentItemId is recorded only when the request was accepted with a request id of 0
			// or more, so onPurchaseStateChange can match the later purchase to it.
			if (mBillingService.requestPurchase(itemid, "inapp", null) && mBillingService.lastRequestId >= 0) {

				mKandActivityPurchaseObserver.currentItemId = itemid;

				Log.i(INAPPPURCHASETAG, "InAppPurchase -----> PURCHASE REQUEST SUCCESS");
			} else {
				Log.e(INAPPPURCHASETAG, "InAppPurchase -----> PURCHASE REQUEST FAILED");
				ker.purchaseover = 5;
			}
		} else {
			ker.purchaseover = 4;
		}

	}

	/**
	 * The purchase result comes later through the observer registered in onStart; here only
	 * failure codes are set: 5 while no user id has been received, 4 when disabled.
	 */
	public void RequestAmazonPurchase(String itemid) {
		if (bAmazonInAppPurchase) {
			if (bAmazonReceivedUser) {
				String requestid="";
				requestid = PurchasingManager.initiatePurchaseRequest( itemid );
				Log.i("Amazon-IAP", "Activity AmazonInAppPurchase -----> PURCHASE REQUEST = "+itemid + " / " + requestid);
			} else {
				ker.amzpurchaseover = 5;
			}
		} else {
			ker.amzpurchaseover = 4;
		}
	}

	/**
	 * The outcome arrives through onActivityResult under request code 4567, which
	 * SamsungStore_onActivityResult matches; 4 means the Samsung store is disabled.
	 */
	public void RequestSamsungPurchase(String groupid, String itemid) {
		if (bSamsungInAppPurchase) {
			Intent i = new Intent(this, PurchaseOneItem.class);
			i.putExtra("ItemGroupId", groupid);
			i.putExtra("ItemId", itemid);
			i.putExtra("IapMode", IAP_MODE);
			startActivityForResult(i, 4567);
			Log.i(INAPPPURCHASETAG, "Activity SamsungInAppPurchase -----> PURCHASE REQUEST = "+itemid);
		} else {
			ker.smgpurchaseover = 4;
		}
	}
	
	/**
	 * RESULT_OK copies the "result" extra into smgpurchaseover and RESULT_CANCELED reports 4; any
	 * other result code leaves smgpurchaseover as it was.
	 */
	void SamsungStore_onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 4567){
			
			if (resultCode == RESULT_OK){
				
				int her = data.getExtras().getInt("result");
				
				ker.smgpurchaseover = her;
				
				Log.i(INAPPPURCHASETAG, "onActivityResult SamsungInAppPurchase -----> RECEIVED RESULT_OK (" + her + ")");
	        }
			if (resultCode == RESULT_CANCELED){

				ker.smgpurchaseover = 4;
				Log.i(INAPPPURCHASETAG, "onActivityResult SamsungInAppPurchase -----> RECEIVED RESULT_CANCELED");
			}

		}
	
	
	}

	/**
	 * One preferences file per store user, named after AmazonCurrentUser, so setCurrentUser must
	 * have run before either helper is used.
	 */
	private SharedPreferences getSharedPreferencesForCurrentUser() {
		SharedPreferences settings = getSharedPreferences(AmazonCurrentUser, Context.MODE_PRIVATE);
		return settings;
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferencesForCurrentUser().edit();
	}

	String getCurrentUser() {
		return AmazonCurrentUser;
	}

	void setCurrentUser(String currentUser) {
		AmazonCurrentUser = currentUser;
	}

	/**
	 * Only missing, update-required and disabled states show the fix-up dialog and fail; any other
	 * result code counts as available. It goes through the static activity, so onCreate must have
	 * set it.
	 */
	private boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
		if (resultCode == ConnectionResult.SERVICE_MISSING || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| resultCode == ConnectionResult.SERVICE_DISABLED) {
			final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 1);
			dialog.show();
			return false;
		}
		return true;
	}

	/**
	 * Steps run in a fixed order: the kernel first, then input, identifiers and paths, licensing,
	 * location and sensors, the view and window, HTTP slots, store setup, content view and
	 * progress dialog, package checks, and finally the ad SDKs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("KERNEL", "-----------------------> onCreate");
		Log.d("KERNEL", "Android ID: "+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
		activity = this;
		// The Kernel is built before super.onCreate because the HID controller, pad listener and
		// all the later ker field writes depend on it.
		ker = new Kernel(this);

		// Default before any download check; initializeDownload raises it to 2 only when a
		// download is started.
		obbStatus = 1;

		super.onCreate(savedInstanceState);

		mHIDCont = new KandControllerHID(ker);
		mController = Controller.getInstance(this);
		mController.init();
		padControllerListener = new KandControllerListener(ker);
		// A Handler built here is bound to the UI thread's looper, so pad listener callbacks run
		// on the UI thread.
		mController.setListener(padControllerListener, new Handler());

		context = getApplicationContext();

		// The checker is built only under the same flag that CheckLicense tests, so the two must
		// stay in step.
		if (bLVL) {
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			ker.deviceid = deviceId;

			mLicenseCheckerCallback = new MyLicenseCheckerCallback();
			mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(),
					deviceId)),
					"YOUR_LICENSE_PUBLIC_KEY");
		}

		// Language code, APK path, package name, native library directory and private files
		// directory are handed to the kernel here, before any kernel code runs.
		ker.localelanguage = java.util.Locale.getDefault().getLanguage();

		ker.appsourcedir = getApplicationInfo().sourceDir;
		ker.packagename = getPackageName();
		ker.applibdir = getApplicationInfo().dataDir + "/lib";

		ker.appdatadir = getApplicationContext().getFilesDir().getAbsolutePath();

		WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		ker.macaddress = wifiInfo.getMacAddress();

		// Flag old Kindle Fire firmware (version <= 2.3.4) read from the build fingerprint
		ker.isoldkf = 0;
		String t = new String("Amazon");
		// The firmware test only runs on devices whose manufacturer string is exactly "Amazon";
		// everywhere else isoldkf stays 0.
		if (t.compareTo(android.os.Build.MANUFACTURER) == 0) {
			t = android.os.Build.FINGERPRINT;
			int l = t.length();
			int i;
			// Finds the first ':' directly followed by a digit; for a fingerprint like
			// "abc/def:2.3.4/xyz" parsing starts at the ':' before "2".
			for (i = 0; i < l; i++) {
				if (t.charAt(i) == ':') {
					if (i + 1 < l && t.charAt(i + 1) >= '0' && t.charAt(i + 1) <= '9') {
						break;
					}
				}
			}
			if (i < l) {
				int[] r = new int[3];
				int n = 0;

				// Reads up to three runs of digits, skipping any non-digits between them, so
				// "2.3.4" and "2-3_4" both give 2, 3 and 4; a run too long for an int is read as
				// 0.
				while (i < l && n < 3) {
					for (; i < l; i++) {
						if (t.charAt(i) >= '0' && t.charAt(i) <= '9') {
							break;
						}
					}
					if (i < l) {
						int p = i;
						for (; i < l; i++) {
							if (t.charAt(i) < '0' || t.charAt(i) > '9') {
								break;
							}
						}
						try {
							r[n] = Integer.parseInt(t.substring(p, i));
						} catch (Exception e) {
							r[n] = 0;
						}
						n++;
					}
				}

				if (n == 3) {
					// Compared part by part from the first: 2.3.4, 2.2.9 and 1.5.0 set the flag, 2.3.5
					// and 3.0.0 do not. Finding fewer than three numbers leaves isoldkf at 0.
					if (r[0] < 2 || r[0] == 2 && (r[1] < 3 || r[1] == 3 && r[2] <= 4)) {
						ker.isoldkf = 1;
					}
				}

			}

		}

		// mZirconia exists only under this flag, and checkSamsungLicense uses it without a check,
		// so that method needs bSamsungLVL to have been true here.
		if (bSamsungLVL) {
			mZirconia = new Zirconia(this);
			ZirconiaListener zirconiaListener = new ZirconiaListener();
			mZirconia.setBogusIMEI("359575049829334");
			mZirconia.setLicenseCheckListener(zirconiaListener);
			zirconiaListener.setZirconiaInstance(mZirconia);
			zirconiaListener.setActInstance(this);
		}

		KandMP3.activity = this;
		KandKey.setActivity(this);
		loc_mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only an enabled provider is chosen; when none is enabled no updates are requested and
		// location_defined stays false. Zero time and distance ask for every update.
		String provider = loc_mgr.getBestProvider(new Criteria(), true);
		if (provider != null)
			loc_mgr.requestLocationUpdates(provider, 0, 0, this);

		KandSensors.setContext(getApplicationContext());
		KandSensors.setKernel(ker);

		new KandSensors(120);

		// Creation and attachment of the layouts and the GL view
		layout = new RelativeLayout(this);
		bLayout = new RelativeLayout(this);

		view = new KandGL2View(getApplication(), ker, this);

		FrameLayout.LayoutParams view_layout_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		view.setLayoutParams(view_layout_params);

		audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// requestWindowFeature must come before setContentView, which happens further down;
		// calling it after content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		layout.addView(view);

		// Every slot is allocated before any HTTP message can reach the handler, which indexes the
		// array without a null check.
		httpResponses = new httpResponse[maxSimultaneousRequest];
		for (int i = 0; i < maxSimultaneousRequest; i++) {
			httpResponses[i] = new httpResponse();
			httpResponses[i].ReponseBody = "";
			httpResponses[i].Code = 0;
		}
		if (bAppTracker) {
			Log.d("KERNEL", "HasOffers -----> Initialisation");
			mobileAppTracker = new MobileAppTracker(getBaseContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
			mobileAppTracker.setDebugMode(true);
			mobileAppTracker.trackInstall();
			mobileAppTracker.trackUpdate();
		}
		
		if (bInAppPurchase) {
			Log.d("KERNEL", "InAppPurchase -----> Initialisation");

			mHandler = new Handler();

			// The observer is registered before the support checks run, so answers to those checks
			// have somewhere to go.
			mKandActivityPurchaseObserver = new KandActivityPurchaseObserver(mHandler);

			mBillingService = new BillingService();
			mBillingService.setContext(activity);

			ResponseHandler.register(mKandActivityPurchaseObserver);

			// These return values are only logged; the flags RequestPurchase reads are set in
			// onBillingSupported.
			if (!mBillingService.checkBillingSupported()) {
				Log.e(INAPPPURCHASETAG, "InAppPurchase -----> CHECK_BILLING IS NOT SUPPORTED");
			} else {
				Log.i(INAPPPURCHASETAG, "InAppPurchase -----> CHECK_BILLING IS SUPPORTED");
			}

			if (!mBillingService.checkBillingSupported("inapp")) {
				Log.e(INAPPPURCHASETAG, "InAppPurchase -----> INAPP CHECK_BILLING IS NOT SUPPORTED");
			} else {
				Log.i(INAPPPURCHASETAG, "InAppPurchase -----> INAPP CHECK_BILLING IS SUPPORTED");
			}

		}

		setContentView(layout);

		// Created once here and reused by StartProgressDialog, UpdateProgressDialog and
		// DismissProgressDialog.
		progressBar = new ProgressDialog(this);

		PackageManager ConfigManager = getApplicationContext().getPackageManager();

		// If the APK cannot be opened or an entry is missing, getEntry returns null and the
		// exception is caught and logged, leaving ker.compilationtime unset.
		try {
			String AppPath = ConfigManager.getApplicationInfo(getPackageName(), 0).sourceDir;

			ZipFile zf = new ZipFile(AppPath);

			// The value logged under the "classes.dex" label is the CRC of the signature file
			// META-INF/CERT.SF.
			long crc = zf.getEntry("META-INF/CERT.SF").getCrc();
			Log.d("KERNEL", "classes.dex=" + crc);

			// The time of the classes.dex zip entry is used as the build time and passed to the
			// kernel in milliseconds.
			long compilationtime = zf.getEntry("classes.dex").getTime();

			ker.compilationtime = compilationtime;
			long execelaspsedseconds = (System.currentTimeMillis() - compilationtime) / 1000;

		} catch (Exception ie) {
			Log.e("KERNEL", "Init Exception: " + ie.getMessage());
		}

		if (bAppLovin && !bBurstlyAdaptors) {
			Log.v("APPLOVIN", "initializeSdk");
			AppLovinSdk.initializeSdk(context);
		}
		if (bVungle) {

			// Vungle is started only when Play Services is usable; otherwise bVungle is cleared so
			// every later Vungle call does nothing.
			if (checkPlayServices()) {
				Log.v("VUNGLE", "onCreate");
				vunglePub.init(context, "YOUR_VUNGLE_APP_ID");
			} else {
				bVungle = false;
				Log.v("VUNGLE", "onCreate checkPlayServices error");
			}

		}
		if (bApplifier && !bBurstlyAdaptors) {
			Log.v("APPLIFIER", "onCreate");
			ApplifierImpact.setDebugMode(false);
			ApplifierImpact.setTestMode(false);

			ai = new ApplifierImpact(this, "YOUR_APPLIFIER_GAME_ID", this);
			ai.changeActivity(this);
			ai.setImpactListener(this);
			// Stays false until onCampaignsAvailable fires, which ApplifierShowInter waits for.
			bApplifierAvailable = false;
		}

	}

	@Override
	public void onCampaignsFetchFailed() {
		Log.v("APPLIFIER", "onCampaignsFetchFailed");
	}

	@Override
	public void onCampaignsAvailable() {
		Log.v("APPLIFIER", "onCampaignsAvailable");
		bApplifierAvailable = true;
	}

	@Override
	public void onImpactClose() {
		Log.v("APPLIFIER", "onImpactClose");
	}

	@Override
	public void onImpactOpen() {
		Log.v("APPLIFIER", "onImpactOpen");
	}

	@Override
	public void onVideoStarted() {
		Log.v("APPLIFIER", "onVideoStarted");
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		Log.v("APPLIFIER", "onVideoCompleted");
	}

	private ApplifierImpact ai = null;

	/**
	 * Shows nothing until campaigns have arrived; the call goes through ApplifierImpact.instance
	 * rather than the ai field.
	 */
	public void ApplifierShowInter() {
		if (bApplifier && !bBurstlyAdaptors && bApplifierAvailable) {
			final Map<String, Object> optionsMap = new HashMap<String, Object>();
			optionsMap.put("noOfferScreen", Boolean.valueOf(false));
			optionsMap.put("openAnimated", Boolean.valueOf(false));
			optionsMap.put("sid", "gom");
			optionsMap.put("muteVideoSounds", Boolean.valueOf(true));
			optionsMap.put("useDeviceOrientationForVideo", Boolean.valueOf(false));
			ApplifierImpact.instance.showImpact(optionsMap);
		}
	}

	private boolean burstlyViewAdded = false;

	/**
	 * Each start opens a Flurry session that onStop ends, and registers a fresh Amazon purchasing
	 * observer.
	 */
	@Override
	protected void onStart() {
		Log.d("KERNEL", "-----------------------> onStart");
		super.onStart();

		FlurryAgent.setReportLocation(true);

		FlurryAgent.setLogEnabled(true);

		FlurryAgent.setLogEvents(true);

		FlurryAgent.setLogLevel(0);

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		if (bAppTracker) {
			Log.d("KERNEL", "HasOffers -----> track opening");
			mobileAppTracker.trackAction("open");
		}
		if (bAmazonInAppPurchase) {
			Log.i("Amazon-IAP", "Activity Amazon InApp Purchase -----> PurchasingManager.registerObserver in onStart()");
			AmzInAppObserver myAmzInAppObserver = new AmzInAppObserver( this );
			PurchasingManager.registerObserver( myAmzInAppObserver );
		}
		
		if (bChartboost && !bBurstlyAdaptors) {
			if (_chartboost != null)
				_chartboost.onStart(this);
		}

	}

	/**
	 * The downloader stub is reconnected and each enabled SDK resumed; Noah reconnects only if it
	 * was connected when the activity paused.
	 */
	@Override
	public void onResume() {
		Log.d("KERNEL", "-----------------------> onResume");

		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(this);
		}

		if (mController != null) {
			mController.onResume();
		}

		if (bVungle) {
			Log.v("VUNGLE", "onResumeActivity");
			vunglePub.onResume();
		}
		if (bNoah) {
			if (NoahWasConnected) {
				NoahConnect();
				NoahWasConnected = false;
			}
		}
		if (bApplifier && !bBurstlyAdaptors) {
			Log.v("APPLIFIER", "onResumeActivity");
			if (ai != null) {
				ai.changeActivity(this);
				ai.setImpactListener(this);
			}
		}
		super.onResume();
		// Same pair of kernel codes as a focus gain, sent only while the window still has focus so
		// a resume behind a dialog does not send them.
		if (isfocus) {
			ker.TouchEventHandler(200, 0, 0, 0);
			ker.TouchEventHandler(101, 0, 0, 0);
		}
		if (bAmazonInAppPurchase) {
			PurchasingManager.initiateGetUserIdRequest();
			Log.i("Amazon-IAP", "Activity Amazon InApp Purchase -----> PurchasingManager.initiateGetUserIdRequest in onResume()");
		}
		
		// Once PlayHaven has been configured, each resume may send a new open request;
		// Playhaven_RecordingGameOpen decides based on elapsed time.
		if(playhaven_launched) {
			Playhaven_RecordingGameOpen();
		}

		OlAndroidLibrary.getInstance().registerResume( "YOUR_OTHERLEVELS_APP_KEY", this );

	}

	/**
	 * Before the system pause, the kernel gets codes 800, 200 with 1, and 100; then code 801 is
	 * sent until it returns false. This blocks the UI thread for as long as that takes.
	 */
	@Override
	public void onPause() {
		Log.d("KERNEL", "-----------------------> onPause");

		if (bVungle) {
			Log.v("VUNGLE", "onPauseActivity");
			vunglePub.onPause();
		}
		if (bNoah) {
			NoahWasConnected = Noah.isConnect();
			Noah.onPause();
		}

		ker.TouchEventHandler(800, 0, 0, 0);
		ker.TouchEventHandler(200, 1, 0, 0);

		ker.TouchEventHandler(100, 0, 0, 0);

		while (ker.TouchEventHandler(801, 0, 0, 0))
			;

		super.onPause();

		if (mController != null) {
			mController.onPause();
		}
		ker.VibrStop();
		
		if(playhaven_launched) {
			
		}
		OlAndroidLibrary.getInstance().registerPause( "YOUR_OTHERLEVELS_APP_KEY", this );

	}

	/**
	 * The kernel is told the new focus state with code 300; on gaining focus it also gets the same
	 * 200 and 101 codes as onResume.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d("KERNEL", "-----------------------> onWindowFocusChanged");

		super.onWindowFocusChanged(hasFocus);
		ker.TouchEventHandler(300, hasFocus ? 1 : 0, 0, 0);
		if (hasFocus) {
			ker.TouchEventHandler(200, 0, 0, 0);
			ker.TouchEventHandler(101, 0, 0, 0);
		}
		isfocus = hasFocus;
	}

	/**
	 * The downloader stub is disconnected and the Flurry session ended to match onStart; the
	 * kernel gets code 200 with 2.
	 */
	@Override
	public void onStop() {
		Log.d("KERNEL", "-----------------------> onStop");

		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(this);
		}

		super.onStop();
		ker.TouchEventHandler(200, 2, 0, 0);
		FlurryAgent.onEndSession(this);

		if (bAppTracker) {
			Log.d("KERNEL", "HasOffers -----> track closure");
			mobileAppTracker.trackAction("close");
		}
		ker.VibrStop();
		
		if (bChartboost && !bBurstlyAdaptors) {
			if (_chartboost != null) _chartboost.onStop(this);
		}

	}

	/**
	 * After Chartboost and the pad are shut down and the kernel gets its reload call and code 200
	 * with 3, System.exit ends the whole process.
	 */
	@Override
	public void onDestroy() {
		if (bChartboost && !bBurstlyAdaptors) {
			if (_chartboost != null) _chartboost.onDestroy(this);
		}
		Log.d("KERNEL", "-----------------------> onDestroy");
		if (mController != null) {
			mController.exit();
		}
		super.onDestroy();
		ker.ShaderReload();
		ker.TouchEventHandler(200, 3, 0, 0);
		System.exit(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		int action = event.getAction();
		// ACTION_DOWN, ACTION_UP and ACTION_MOVE are 0, 1 and 2 in MotionEvent, the same values
		// the kernel uses, so they pass the switch unchanged.
		int event_type = action & MotionEvent.ACTION_MASK;
		// Pointer index from the action's index bits; for example action 0x0105 gives event_type
		// 5, pointer down, and ptr_idx 1.
		int ptr_idx = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

		// Map to the kernel's event types: 0 = down, 1 = up, 2 = move
		switch (event_type) {
		// A cancel is reported as an up so the kernel drops the touch.
		case MotionEvent.ACTION_CANCEL:
			event_type = 1;
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_POINTER_3_DOWN:
			ptr_idx = event_type / 256;
		case MotionEvent.ACTION_POINTER_DOWN:
			event_type = 0;
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_3_UP:
			ptr_idx = event_type / 256;
		case MotionEvent.ACTION_POINTER_UP:
			event_type = 1;
			break;
		default:
			break;
		}

		// Down and up report only the pointer that changed, by its pointer id; a move reports
		// every pointer still on the screen.
		if (event_type == 0 || event_type == 1) {
			ker.TouchEventHandler(event_type, event.getPointerId(ptr_idx), (int) event.getX(ptr_idx),
					(int) event.getY(ptr_idx));
		} else if (event_type == 2) {
			int pointerCount = event.getPointerCount();
			for (ptr_idx = 0; ptr_idx < pointerCount; ptr_idx++) {
				ker.TouchEventHandler(2, event.getPointerId(ptr_idx), (int) event.getX(ptr_idx),
						(int) event.getY(ptr_idx));
			}
		} else {
			// Other types, such as ACTION_OUTSIDE, are not consumed.
			ret = false;
		}

		return ret;
	}

	
	
	/**
	 * Only menu, back and search are handled, on key release; every other key returns false so
	 * normal handling goes on.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			ker.menuButtonPressed();
			break;
		case KeyEvent.KEYCODE_BACK:
			// When Chartboost is active, back goes to it first, and the kernel sees it only if
			// Chartboost did not consume it or is not yet set up.
			if( bChartboost && !bBurstlyAdaptors ){
				if (_chartboost == null || !_chartboost.onBackPressed())
					ker.backButtonPressed();
			}
			else ker.backButtonPressed();
			break;
		case KeyEvent.KEYCODE_SEARCH:
			ker.searchButtonPressed();
			break;
		default:
			ret = false;
			break;
		}

		return ret;
	}

	/**
	 * A null location is ignored so the last known coordinates stay in place.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {

			latitude = location.getLatitude();
			longitude = location.getLongitude();
			location_defined = true;

			Log.d("KERNEL", "KAND NEW LOCATION : " + latitude + "," + longitude);

		}
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * The dialog cannot be cancelled; only ExitOption 1 ends the process, with exit code 1, after
	 * calling onPause and onStop directly, while other values just close the dialog.
	 */
	public void Alert(final int ExitOption, final String TitleText, final String MessageText, final String ButtonText) {
		final KandActivity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
				alt_bld.setNeutralButton(ButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (ExitOption == 1) {
							// Clean It up
							onPause();
							onStop();
							System.exit(1);
						}
					}
				});
				alt_bld.setTitle(TitleText);
				alt_bld.setMessage(MessageText);
				alt_bld.setCancelable(false);
				AlertDialog alert = alt_bld.create();
				alert.show();
			}
		});
	}


	public void GetAd(final String id, final int interstitial) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void StopAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void System_KeepScreenOnState(boolean KeepScreenOn) {
		Log.d("KERNEL", "System_KeepScreenOnState ------------> " + KeepScreenOn);
	}

	/**
	 * True whenever AudioManager reports any music stream playing, whatever app plays it.
	 */
	public boolean KC_isUserMP3() {
		boolean toret;
		if (audiomanager.isMusicActive())
			toret = true;
		else
			toret = false;

		Log.d("KERNEL", "KC_isUserMP3 " + toret);
		return toret;
	}

	/**
	 * Mode is a bit set: bit 2 picks a horizontal bar over a spinner and bit 4 sets the message.
	 * For example 6 gives a bar with the message, and 2 a bar that keeps any earlier message.
	 */
	public void StartProgressDialog(final String Message, final int Mode, final int StartProgress) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("KERNEL", "ProgressDialog show");
				if ((Mode & 2) == 2) {
					progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				} else {
					progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				if ((Mode & 4) == 4) {
					progressBar.setMessage(Message);
				}

				Log.d("KERNEL", "prgrss is at : " + progressBar.getProgress() + " will set to : " + StartProgress);
				// Progress values are on a 0 to 100 scale from here on, which UpdateProgressDialog
				// assumes.
				progressBar.setMax(0);
				progressBar.setProgress(StartProgress);
				progressBar.setMax(100);

				Log.d("KERNEL",
						"prgrss is now at : " + progressBar.getProgress() + " max prog : " + progressBar.getMax()
								+ " secondary progress : " + progressBar.getSecondaryProgress());

				progressBar.setCancelable(false);
				progressBar.show();
			}
		});
	}

	public void UpdateProgressDialog(final int Progress) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(Progress);
			}
		});
	}

	public void DismissProgressDialog() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("KERNEL", "ProgressDialog hide");
				progressBar.dismiss();
			}
		});
	}

	/**
	 * Each result is offered to every enabled handler, and each picks its own request code: 4567
	 * for the Samsung store and 4568 for the PlayHaven full screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (bSamsungInAppPurchase) {
			SamsungStore_onActivityResult(requestCode, resultCode, data);
		}
		Playhaven_onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		SGAgent.getFacebookInstance().authorizeCallback(requestCode, resultCode, data);
	}

	public void InitSegaId(final String gameID, final String gameKey) {
		final KandActivity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				SGAgent.init(activity, gameKey, gameID);
				// Setup happens on the UI thread; push is turned on only when bSegaIdPN is set,
				// and push messages are shown through SGAgent.showPushMessages.
				SGAgent.setSegaIdPopUpFrequency(3);
				if (bSegaIdPN) {
					Log.d("SG Push Notification", "enablePush");
					SGAgent.enablePush(activity, "YOUR_GCM_SENDER_ID", "YOUR_OTHERLEVELS_APP_KEY");
					SGPushListener mListener = new SGPushListener() {
						@Override
						public void onRegistered() {
							Log.d("SG Push Notification", "onRegistered");
						}

						@Override
						public void onRegistrationError(String error) {
							Log.d("SG Push Notification", "onRegistrationError " + error);
						}

						@Override
						public void onPushMessageReceived(Bundle pushValues) {
							Log.d("SG Push Notification", "onPushMessageReceived");
							SGAgent.showPushMessages(activity);
						}
					};
					SGAgent.setPushListener(mListener);
				}
			}
		});
	}

	public void ShowSegaIDPopup(boolean onUserAction) {
		final boolean onUserActionParam = onUserAction;
		final KandActivity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				SGAgent.checkAndShowSegaIdScreen(activity, onUserActionParam);
			}
		});
	}

	/**
	 * Each event is wrapped in its own start and end session call, so one call logs one event.
	 */
	public void logEventToSegaID(final String event) {
		final KandActivity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				SGAgent.startSession(activity);
				SGAgent.logEvent(event);
				SGAgent.endSession(activity);
			}
		});
	}

	public void logEventToSegaID(final String event, final String key, final String[] array) {
		final KandActivity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				SGAgent.startSession(activity);
				SGAgent.logEvent(event, key, array);
				SGAgent.endSession(activity);
			}
		});
	}

	public void SetSegaIDMoreGames() {
		final KandActivity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				SGAgent.showMoreGames(activity);
			}
		});
	}

	public void SetSegaMarketPlace(int marketplace) {
		final int mp = marketplace;
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("SGAgent", "SetMarketPlace = " + mp);
				SGAgent.setMarketPlace(mp);
			}
		});
	}

	//
	// ####################################################################################################################################################################
	// GOOGLE LVL / EXPANSION FILES CODE - STARTS HERE
	// ####################################################################################################################################################################

	private static class XAPKFile {
		/**
		 * One expansion file: main or patch, its version number and its exact size in bytes.
		 */
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	boolean expansionFilesDelivered() {
		for (XAPKFile xf : xAPKS) {
			// True only if each listed file is on storage with its exact size; false is passed so
			// a size mismatch does not delete the file.
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
				return false;
		}
		return true;
	}

	/**
	 * Returns at most one entry: "main" when isMain is true, otherwise "patch", and only if that
	 * file exists. For example, version code 35 gives main.35.com.sega.hodoklr.obb under the
	 * external storage's /Android/obb/com.calvotor.hodoklr/. The map is empty when storage is not
	 * mounted, the directory is missing, or package info cannot be read.
	 */
	static HashMap<String, String> getAPKExpansionFiles(Context ctx, boolean isMain) {
		String packageName = ctx.getPackageName();
		HashMap<String, String> retList = new HashMap<String, String>();
		int mainVersion;
		try {
			mainVersion = ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return retList;
		}

		// Nothing is found unless external storage is mounted read-write.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File root = Environment.getExternalStorageDirectory();
			File expPath = new File(root.toString() + EXP_PATH + packageName);
			if (expPath.exists()) {
				if (isMain) {
					String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
					File main = new File(strMainPath);
					if (main.isFile()) {
						retList.put("main", strMainPath);
					}

				}
				if (!isMain) {

					String strPatchPath = expPath + File.separator + "patch." + mainVersion + "." + packageName
							+ ".obb";
					File patch = new File(strPatchPath);
					if (patch.isFile()) {
						retList.put("patch", strPatchPath);
					}
				}

			}
		}

		return retList;
	}

	/**
	 * Both cached paths are refreshed on every call; fromMain 1 returns the main path and any
	 * other value the patch path, either null when that file is absent.
	 */
	public String GetObbFilePath(int fromMain) {
		main_obb_file_path = getAPKExpansionFiles(this, true).get("main");
		patch_obb_file_path = getAPKExpansionFiles(this, false).get("patch");

		if (fromMain == 1) {
			return main_obb_file_path;
		} else {
			return patch_obb_file_path;
		}
	}

	public void initializeDownload() {

		if (!expansionFilesDelivered()) {
			try {
				// The pending intent brings this activity back from the download notification,
				// reusing an existing task.
				Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				PendingIntent pendingIntent = PendingIntent
						.getActivity(this, 0, intentToLaunchThisActivityFromNotification,
								PendingIntent.FLAG_UPDATE_CURRENT);

				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
						KandDownloaderService.class);

				// A started download sets obbStatus to 2 and connects a client stub so progress
				// reaches KandIDownloaderClient; when none is needed it drops back to 1.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {

					obbStatus = 2;
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(new KandIDownloaderClient(this),
							KandDownloaderService.class);
					mDownloaderClientStub.connect(this);

				} else {

					obbStatus = 1;
				}

			} catch (PackageManager.NameNotFoundException e) {
				// On this failure obbStatus is left unchanged, so it stays 2 when the call came
				// through OBBInitializeDownload.
				Log.e("OBB", "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
		} else {
			obbStatus = 1;
		}
	}

	/**
	 * obbStatus is set to 2 before the work is posted, so a caller sees it at once;
	 * initializeDownload lowers it to 1 if nothing needs downloading.
	 */
	public void OBBInitializeDownload() {

		obbStatus = 2;
		final KandActivity activity = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.initializeDownload();
			}
		});

	}

	/**
	 * Creates and connects a new stub without checking whether the download service runs, and uses
	 * the static activity, so onCreate must have run.
	 */
	public static void DownloadOBBFile() {

		activity.mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(new KandIDownloaderClient(activity),
				KandDownloaderService.class);
		activity.mDownloaderClientStub.connect(activity);
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int GetVersionCode(Context ctx) {
		String packageName = ctx.getPackageName();
		int mainVersion;
		mainVersion = 0;
		try {
			mainVersion = ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return mainVersion;

	}

	/******************************
	 * HID CHANGES
	 *********************/

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The HID controller gets each key event first; only events it does not consume go on to
		// normal dispatch, which leads to onKeyUp.
		return mHIDCont.dispatchKeyEvent(event) ? true : super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Joystick and other generic motion events also go to the HID controller before the
		// default handling.
		return mHIDCont.dispatchGenericMotionEvent(event) ? true : super.dispatchGenericMotionEvent(event);
	}

	private Chartboost _chartboost;

	/**
	 * Every should* callback returns true, so each request and display is allowed; load failures
	 * and dismiss, close and click events also show a toast.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i("Chartboost", "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");

			// Return true to allow the interstitial to be displayed.
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.i("Chartboost", "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");

			// Return true to allow the Chartboost API to make this
			// interstitial request, otherwise return false.
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Log.i("Chartboost", "INTERSTITIAL '" + location + "' CACHED");

		}

		@Override
		public void didFailToLoadInterstitial(String location) {
			Log.i("Chartboost", "INTERSTITIAL '" + location + "' REQUEST FAILED");
			Toast.makeText(KandActivity.this, "Interstitial '" + location + "' Load Failed", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void didDismissInterstitial(String location) {
			Log.i("Chartboost", "INTERSTITIAL '" + location + "' DISMISSED");
			Toast.makeText(KandActivity.this, "Dismissed Interstitial '" + location + "'", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void didCloseInterstitial(String location) {
			Log.i("Chartboost", "INSTERSTITIAL '" + location + "' CLOSED");
			Toast.makeText(KandActivity.this, "Closed Interstitial '" + location + "'", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void didClickInterstitial(String location) {
			Log.i("Chartboost", "DID CLICK INTERSTITIAL '" + location + "'");
			Toast.makeText(KandActivity.this, "Clicked Interstitial '" + location + "'", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void didShowInterstitial(String location) {
			Log.i("Chartboost", "INTERSTITIAL '" + location + "' SHOWN");

		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			// Show a loading indicator while the More Apps page loads.
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			// Allow requests to the Chartboost server for more apps.
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			Log.i("Chartboost", "SHOULD DISPLAY MORE APPS?");

			// Allow the More Apps page to be presented to the user.
			return true;
		}

		@Override
		public void didFailToLoadMoreApps() {
			Log.i("Chartboost", "MORE APPS REQUEST FAILED");
			Toast.makeText(KandActivity.this, "More Apps Load Failed", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void didCacheMoreApps() {
			Log.i("Chartboost", "MORE APPS CACHED");
		}

		@Override
		public void didDismissMoreApps() {
			Log.i("Chartboost", "MORE APPS DISMISSED");
			Toast.makeText(KandActivity.this, "Dismissed More Apps", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void didCloseMoreApps() {
			Log.i("Chartboost", "MORE APPS CLOSED");
			Toast.makeText(KandActivity.this, "Closed More Apps", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void didClickMoreApps() {
			Log.i("Chartboost", "MORE APPS CLICKED");
			Toast.makeText(KandActivity.this, "Clicked More Apps", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void didShowMoreApps() {
			Log.i("Chartboost", "MORE APPS SHOWED");
		}

		// Let the first interstitial be cached automatically.
		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

	};

	/**
	 * _chartboost is assigned on the UI thread, so it stays null until the posted task runs;
	 * Chartboost_Show uses it without a check, so this must be called first.
	 */
	public void Chartboost_Init(String app_id, String app_sign) {

		if (bChartboost && !bBurstlyAdaptors) {

			// Configure Chartboost
			Log.d("Chartboost", "Chartboost init id:" + app_id + " sign:" + app_sign);
			final String l_app_id = app_id;
			final String l_app_sign = app_sign;
			final KandActivity activity = this;

			this.runOnUiThread(new Runnable() {
				public void run() {
					Log.d("Chartboost", "Chartboost init run id:" + l_app_id + " sign:" + l_app_sign);
					_chartboost = Chartboost.sharedChartboost();
					_chartboost.onCreate(activity, l_app_id, l_app_sign, chartBoostDelegate);

					// The session starts and the first interstitial is cached right away, so a
					// later Chartboost_Show has one ready.
					_chartboost.startSession();
					_chartboost.setImpressionsUseActivities(true);
					_chartboost.setOrientation(CBOrientation.LANDSCAPE);
					_chartboost.cacheInterstitial();

					Log.d("Chartboost", "Chartboost init end");
				}
			});
		}
	}

	/**
	 * After each show the next interstitial is cached at once.
	 */
	public void Chartboost_Show() {
		if (bChartboost && !bBurstlyAdaptors) {
			Log.d("Chartboost", "Chartboost show init");
			this.runOnUiThread(new Runnable() {
				public void run() {
					Log.d("Chartboost", "Chartboost show run");
					_chartboost.showInterstitial();
					_chartboost.cacheInterstitial();
					Log.d("Chartboost", "Chartboost show end");
				}
			});
		}
	}

	public void AppLovinShowInter() {
		if (bAppLovin && !bBurstlyAdaptors) {
			Log.v("APPLOVIN", "show inter");
			AppLovinInterstitialAd.show(this);
		}
	}

	/**
	 * The one shared VunglePub instance, used by onCreate, onResume, onPause and VungleShowInter.
	 */
	final VunglePub vunglePub = VunglePub.getInstance();
	private EventListener vungleListener = null;

	/**
	 * The listener is built on the first call and reused; the state goes to 1 before playAd so the
	 * listener's full-play check can move it to 2.
	 */
	public void VungleShowInter() {
		if (bVungle) {
			Log.v("VUNGLE", "show inter");

			if (vungleListener == null)
				vungleListener = new EventListener() {
					@Override
					public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

						Log.v("VUNGLE HOD", "onVideoView");
						// Called each time an ad completes.
						// watchedMillis is the amount of time a user watched
						// the ad, videoDurationMillis the length of the video.
						if ((double) watchedMillis / videoDurationMillis >= 0.8) {
							// The cast avoids integer division, which would give 0 for any partial
							// view. For example 24000 of 30000 ms is 0.8 and moves state 1 to 2,
							// while 20000 of 30000 is about 0.67 and resets it to 0.
							if (vungleAdState == 1) {
								vungleAdState = 2;
								Log.v("VUNGLE HOD", "onVideoView FullyPlayed");
							}
						} else {
							vungleAdState = 0;
							Log.v("VUNGLE HOD", "onVideoView PartiallyPlayed");
						}
					}

					@Override
					public void onAdStart() {
						Log.v("VUNGLE HOD", "onAdStart");
					}

					@Override
					public void onAdEnd() {
						Log.v("VUNGLE HOD", "onAdEnd");
					}

					@Override
					public void onAdUnavailable(String reason) {
					}

					@Override
					public void onCachedAdAvailable() {
					}
				};

			vungleAdState = 1;
			final AdConfig overrideConfig = new AdConfig();
			overrideConfig.setIncentivized(true);
			vunglePub.setEventListener(vungleListener);
			vunglePub.playAd(overrideConfig);
		}

	}

	/**
	 * Lets the game drop a pending request so a later full play is not reported.
	 */
	public void VungleSetInterNotRequested() {
		vungleAdState = 0;
	}

	/**
	 * Returns 1 both while the ad is pending and after a full play has not yet been read.
	 */
	public long VungleIsInterRequested() {
		return (vungleAdState != 0) ? 1 : 0;
	}

	/**
	 * A full play is reported only once: reading state 2 resets it to 0, so the next call returns
	 * 0.
	 */
	public long VungleIsInterFullyPlayed() {
		long fullyPlayed = 0;
		if (vungleAdState == 2) {
			vungleAdState = 0;
			fullyPlayed = 1;
		}
		return fullyPlayed;
	}

	// NOAH ////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static final String NOAH_ACTION_ID = "YOUR_OFFER_ID";
	private static final String NOAH_APP_ID = "YOUR_APP_ID"; // Put your app ID
																// from Noah.
	private static final String NOAH_SECRET_KEY = "YOUR_SECRET_KEY"; // Put your
																		// app
																		// secret
																		// key
																		// from
																		// Noah.
	private static final String NOAH_GAME_USER_ID = "YOUR_GAME_USER_ID"; // (Optional)
	private static final boolean NOAH_DEBUG_MODE = true;

	/**
	 * Connects on the UI thread; onPause records whether Noah was connected so onResume can call
	 * this again.
	 */
	public void NoahConnect() {
		if (bNoah) {
			Log.v("NOAH", "connect");
			final KandActivity activity = this;
			this.runOnUiThread(new Runnable() {
				public void run() {
					Noah.setDebugMode(NOAH_DEBUG_MODE);
					Noah.connect(activity, NOAH_APP_ID, NOAH_SECRET_KEY, 0);
				}
			});
		}
	}

	@Override
	public void onUsedPoint(int result, int balance) {
		Log.v("NOAH", "method: use 10 point" + "\n" + "result: " + NoahGetResultString(result) + "\n" + "balance: "
				+ balance + "\n");

	}

	@Override
	public void onRewardView(int result, View view) {
		Log.v("NOAH", "method: get reward view" + "\n" + "result: " + NoahGetResultString(result) + "\n");

	}

	@Override
	public void onReview(int result) {
		Log.v("NOAH", "method: get review dialog" + "\n" + "result: " + NoahGetResultString(result));
	}

	@Override
	public void onPurchased(int result, List<String> itemList) {
		Log.v("NOAH", "method: get purchased item list" + "\n" + "result: " + NoahGetResultString(result));
		// The item list is logged only for code 900, which NoahGetResultString names SUCCESS.
		if (result == 900) {
			Log.v("NOAH", "Number of items: " + itemList.size());
			for (String item : itemList) {
				Log.v("NOAH", "Item ID: " + item);
			}
			Log.v("NOAH", "END of ITEM LIST");
		}
	}

	@Override
	public void onGUID(int result) {
		Log.v("NOAH", "method: set GUID" + "\n" + "result: " + NoahGetResultString(result));
	}

	@Override
	public void onGetPoint(int result, int point) {
		Log.v("NOAH", "method: get point" + "\n" + "result: " + NoahGetResultString(result) + "\n" + "balance: "
				+ point);
	}

	@Override
	public void onDelete(int result) {
		Log.v("NOAH", "method: delete user info" + "\n" + "result: " + NoahGetResultString(result));
	}

	@Override
	public void onConnect(int result) {
		Log.v("NOAH", "method: connect" + "\n" + "result: " + NoahGetResultString(result) + "\n" + "Noah ID: "
				+ Noah.getNoahID());
	}

	@Override
	public void onCommit(int result, String actionID) {
		Log.v("NOAH", "method: commit" + "\n" + "result: " + NoahGetResultString(result) + "\n" + "ActionId: "
				+ actionID);
	}

	@Override
	public void onBannerView(int result, View view) {
		Log.v("NOAH", "method: get banner view" + "\n" + "result: " + NoahGetResultString(result));
	}

	@Override
	public void onBanner(int result) {
		Log.v("NOAH", "method: get banner" + "\n" + "result: " + NoahGetResultString(result));
	}

	@Override
	public void on15minutes() {
		Log.v("NOAH", "NOTICE: Past 15 min from commit");
	}

	/**
	 * Codes not in the table give "UNKNOWN".
	 */
	private String NoahGetResultString(int a) {
		String result;
		switch (a) {
		case 600:
			result = "COMMIT OVER";
			break;
		case 700:
			result = "LACK OF POINT";
			break;
		case 701:
			result = "MISMATCHING";
			break;
		case 800:
			result = "UNCONNECTED";
			break;
		case 900:
			result = "SUCCESS";
			break;
		case 901:
			result = "FAILURE";
			break;
		case 902:
			result = "TOUCHED";
			break;
		case 903:
			result = "CLOSE";
			break;
		case 904:
			result = "CHANGED";
			break;
		default:
			result = "UNKNOWN";
			break;
		}
		return result;
	}

	/**
	 * With p_return_imediatly true this starts the check and returns 0 at once, with the outcome
	 * left in the result fields.
	 */
	public int checkSamsungLicense(boolean p_return_imediatly) {
		int result = 0;
		bWaitingResultSamsungLVL = true;
		mZirconia.checkLicense(false, !p_return_imediatly);
		if (!p_return_imediatly) {
			// Waits in one-second sleeps until something else clears the flag, so the calling
			// thread blocks at least until the first result arrives.
			while (bWaitingResultSamsungLVL) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					Log.e("KERNEL", "Thead.sleep Exception: " + e.getMessage());
				}
			}
			// Packs both codes into one int: for example a license result of 3 and an error of 2
			// give 3 + 2 * 256 = 515.
			result = iResultSamsungLVL + (iResultSamsungError * (256));
		}
		return result;
	}

	/**
	 * Both PlayHaven flags are set only if configure and the open request do not throw; after a
	 * failure no placement request can start.
	 */
	public void Playhaven_SetTokenAndSecret(final String token, final String secret) {

		final KandActivity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {

				try {
					Log.d("KERNEL", "Playhaven Start");

					// Required setup
					PlayHaven.configure(activity, token, secret);

					// Send /open request
					new OpenRequest().send(activity);

					activity.playhaven_launched = true;
					activity.canLaunchPlayhaven = true;

				} catch (Exception e) {
					Log.e("KERNEL", "Playhaven Start Exception: " + e.getMessage());
				}

			}
		});
	}

	public void Playhaven_RecordingGameOpen() {

		final KandActivity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				// A new open request is sent only if FullScreen.timeElapsed reports at least 5000
				// ms, but the placement gate always reopens.
				if (FullScreen.timeElapsed(activity, 5000)) {
					Log.d("KERNEL", "Playhaven RecordingGameOpen");
					new OpenRequest().send(activity);
				}
				activity.canLaunchPlayhaven = true;
			}
		});
	}

	public void PlayhavenStartRequest(String _placement_tag) {
		if (canLaunchPlayhaven) {

			final String placement_tag = _placement_tag;
			// The gate closes before the work is posted, so a second call made before the
			// placement finishes is ignored.
			canLaunchPlayhaven = false;
			final KandActivity activity = this;
			runOnUiThread(new Runnable() {
				public void run() {

					Placement myplacement = new Placement(placement_tag);
					PlacementListener myPlacementListener = new PlacementListener() {
						@Override
						public void contentLoaded(Placement placement) {
							// Loaded content opens the full-screen view under request code 4568,
							// which Playhaven_onActivityResult matches; failure or dismissal
							// reopens the gate.
							Log.d("KERNEL", "PlayHaven contentLoaded");

							// Load fullscreen view
							startActivityForResult(FullScreen.createIntent(activity, placement),
									Playhaven_RESULT_FULLSCREEN);
						}

						@Override
						public void contentFailed(Placement placement, PlayHavenException e) {
							Log.d("KERNEL", "PlayHaven contentFailed " + e.getMessage());
							canLaunchPlayhaven = true;
						}

						@Override
						public void contentDismissed(Placement placement, PlayHavenView.DismissType type,
								Bundle data) {
							Log.d("KERNEL", "PlayHaven contentDismissed");
							canLaunchPlayhaven = true;
						}
					};

					Log.d("KERNEL", "PlayHaven StartRequest [" + placement_tag + "]");
					myplacement.setListener(myPlacementListener);
					myplacement.preload(activity);

				}
			});
		}
	}

	/**
	 * Set by Playhaven_onActivityResult, then completed and reported by
	 * Playhaven_send_result_of_purchase.
	 */
	private Purchase playhaven_purchase;

	static final int Playhaven_RESULT_FULLSCREEN = 4568;

	/**
	 * Only the full-screen request code with dismiss type Purchase is handled; the first purchase
	 * in the list is stored and its SKU handed to the kernel.
	 */
	public void Playhaven_onActivityResult(int code, int resultCode, Intent data) {
		if (code == Playhaven_RESULT_FULLSCREEN) {
			final PlayHavenView.DismissType type = (PlayHavenView.DismissType) data
					.getSerializableExtra("dismissType");
			if (type == PlayHavenView.DismissType.Purchase) {
				Bundle extras = data.getBundleExtra("data");
				if (extras != null) {
					ArrayList<Purchase> purch = extras.getParcelableArrayList("data.purchase");
					// Only the first purchase is handled
					for (Purchase purchase : purch) {
						playhaven_purchase = purchase;
						ker.NativePlayhavenStartPurchase(purchase.getSKU());
						break;
					}
				}
			}
		}
	}

	/**
	 * Maps the kernel's result to 1 bought, 2 cancelled and anything else error. It needs
	 * playhaven_purchase to have been set by an earlier purchase dismissal.
	 */
	public void Playhaven_send_result_of_purchase(final int _result) {
		final KandActivity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {

				// Fields the game does not supply are filled with the text "null" and a quantity
				// of 1 before tracking.
				playhaven_purchase.setPrice("null");
				playhaven_purchase.setStore("null");
				playhaven_purchase.setPayload("null");
				playhaven_purchase.setOrderId("null");
				playhaven_purchase.setQuantity(1);

				switch (_result) {
				case 1:
					playhaven_purchase.setResult(Purchase.Result.Bought);
					break;
				case 2:
					playhaven_purchase.setResult(Purchase.Result.Cancelled);
					break;
				default:
					playhaven_purchase.setResult(Purchase.Result.Error);
					break;
				}

				Log.d("KERNEL",
						"Playhaven EndPurchase: " + playhaven_purchase.getTitle() + " -> "
								+ playhaven_purchase.getResult());

				new PurchaseTrackingRequest(playhaven_purchase).send(activity);

			}
		});
	}
}
