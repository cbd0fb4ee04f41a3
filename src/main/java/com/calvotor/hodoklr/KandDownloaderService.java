/*
 * Configures the expansion-file DownloaderService from the licensing library with the app's public
 * key, salt and alarm receiver class, which the base service reads through the three overridden
 * getters. The lifecycle overrides only print a line and defer to the base class. onCreate calls
 * super before printing and onDestroy after, so the base service is set up first and torn down
 * last.
 */
package com.calvotor.hodoklr;

import android.content.Intent;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class KandDownloaderService extends DownloaderService {

    // You must use the public key belonging to your publisher account
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    
    // You should also modify this salt
    public final byte[] SALT = new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return KandAlarmReceiver.class.getName();
    }
    
    
    @Override
   	public void onCreate()
   	{
	    super.onCreate();
	    System.out.println("service lance");
   	}

    
    @Override
   	public int onStartCommand(Intent intent, int flags, int startId)
   	{
    	System.out.println("on start service");
   		return super.onStartCommand(intent, flags, startId);
   	}
    
    
   	@Override
   	public void onDestroy()
   	{
   		System.out.println("service supprime");
   		super.onDestroy();
   	}
}
