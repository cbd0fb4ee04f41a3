/*
 * Sets up the main activity. It records device identifiers and screen metrics into the static
 * GameConfigs fields, then puts a button fragment in the content frame. It also configures the
 * inherited sliding menu to open from the right with full-screen swipes. Half a second after each
 * start the menu opens. Back handling reads the GameConfigs.close flag written by the pages, so
 * that back first reveals the content and only a later press reaches the default activity
 * handling.
 */
package com.game;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.game.base.GameBaseActivity;
import com.game.base.GameMResource;
import com.game.frame.GameButtonFragment;
import com.game.slidingmenu.lib.GameSlidingMenu;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;

public class GameMainPage extends GameBaseActivity{
	/**
	 * Set once back has moved from the open menu to the content; nothing in this class clears it,
	 * so every later back press goes to super.
	 */
	private boolean exit=false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getMachineParams();
		getWindowParam();
		getSlidingMenu().setMode(GameSlidingMenu.RIGHT);
		getSlidingMenu().setTouchModeAbove(GameSlidingMenu.TOUCHMODE_FULLSCREEN);
		// Layout and view ids are resolved by name at run time through GameMResource.
		setContentView(GameMResource.getIdByName(getApplication(), "layout", "game_content_frame"));
		getSupportFragmentManager().beginTransaction().replace(GameMResource.getIdByName(getApplication(), "id", "game_content_frame"), new GameButtonFragment(getSlidingMenu())).commit();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this activity also reopens the menu after 500
		// ms.
		new Handler().postDelayed(new Runnable(){
			public void run(){
				getSlidingMenu().showMenu();
			}
		}, 500);
	}

	private void getWindowParam()
	{
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		GameConfigs.screenWidth = display.getWidth();
		GameConfigs.screenHeight = display.getHeight();
		// scale and screenDensity both take the display density, so on a screen of density 2.0
		// both hold 2.0.
		GameConfigs.scale = getResources().getDisplayMetrics().density;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		GameConfigs.screenDensity = dm.density;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: with the menu open, close true and exit false, the else branch shows the
			// content and sets exit, and the next back goes to super. With the menu closed, or
			// close false, and exit unset, the key is consumed and nothing happens.
			if(! getSlidingMenu().isMenuShowing()||!GameConfigs.close||exit){
				if(exit){
					handled = super.onKeyDown(keyCode, event);
				}else{
					handled=true;
				}
				
			}else{
				System.out.println("0");
				getSlidingMenu().showContent();
				exit=true;
				handled=true;
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getMainFragment().onActivityResult(requestCode, resultCode, data);
	}

	private void getMachineParams()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager)getSystemService(WIFI_SERVICE);
		GameConfigs.imei = GameAuxiliaryUtils.getIMEI(tm);
		GameConfigs.device = Build.MODEL;
		GameConfigs.sysVersion = Build.VERSION.RELEASE;
		GameConfigs.mac = GameAuxiliaryUtils.getMac(wifi);
		GameConfigs.gameId = GameAuxiliaryUtils.getGameID(getApplicationContext());
		GameConfigs.channelId = GameAuxiliaryUtils.getChannelID(getApplicationContext());
		
	}
	


}
