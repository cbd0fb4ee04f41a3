/*
 * Binds the game's platform service wrappers to the Android activity lifecycle and gives the game
 * a set of pass-through calls. Each lifecycle method calls the same six interfaces in the same
 * order: License, Channel, Social, Ranking, Sp, Notification. The forwarding methods keep no state
 * of their own; each one hands its arguments straight to a static method of a wrapper class. Only
 * the Social wrapper receives new intents.
 */
package com.calvotor.hodoklr.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.calvotor.hodoklr.KandActivity;
import com.calvotor.hodoklr.KandGL2View;
import com.calvotor.hodoklr.R;
import com.calvotor.hodoklr.platform.ChannelInterface;
import com.calvotor.hodoklr.platform.LicenseInterface;
import com.calvotor.hodoklr.platform.NotificationInterface;
import com.calvotor.hodoklr.platform.RankingInterface;
import com.calvotor.hodoklr.platform.SocialInterface;
import com.calvotor.hodoklr.platform.SpInterface;
import com.calvotor.hodoklr.platform.WXEntryActivityInterface;
import com.calvotor.mobile.BackgroundDownload.BackgroundDownload;

/**
 * 微信回调Entry
 */
public class WXEntryActivity extends KandActivity implements WXEntryActivityInterface
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // BackgroundDownload gets this activity after super.onCreate and before any interface is
        // created, so the activity is already set up when the interfaces start.
        BackgroundDownload.setActivity(this);

        //各个接口的创建函数
        LicenseInterface.onCreate(this);
        ChannelInterface.onCreate(this);
        SocialInterface.onCreate(this);
        RankingInterface.onCreate(this);
        SpInterface.onCreate(this);
        // Notification is the only interface given an extra argument at creation: the drawable it
        // uses as its default notification-bar icon.
        NotificationInterface.onCreate(this, R.drawable.icon/*通知栏的默认图标*/);
    }

    @Override
    protected void onStart() { super.onStart(); }
	
    @Override
    public void onResume()
    {
        super.onResume();
        //接口的onResume
		LicenseInterface.onResume();
        ChannelInterface.onResume();
        SocialInterface.onResume();
        RankingInterface.onResume();
        SpInterface.onResume();
        NotificationInterface.onResume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        //接口的onPause
		LicenseInterface.onPause();
		ChannelInterface.onPause();
        SocialInterface.onPause();
        RankingInterface.onPause(); 
        SpInterface.onPause();
        NotificationInterface.onPause();
    }

    @Override
    public void onDestroy()
    {
        //销毁接口的onDestroy函数
		LicenseInterface.onDestroy();
		ChannelInterface.onDestroy();
		SocialInterface.onDestroy(); 
        RankingInterface.onDestroy(); 
        SpInterface.onDestroy(); 
        NotificationInterface.onDestroy();
        //对应与super.onDestroy()
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent i) 
    {
        super.onNewIntent(i);

        // setIntent replaces the stored intent, so later getIntent calls return this new intent
        // instead of the one that launched the activity; this happens before SocialInterface
        // handles it.
        setIntent(i);

        //如果有别的接口，也需要在这里加入
        SocialInterface.onNewIntent(i);
    }

	/*以后有需要的接口在下面写出转接函数*/
	public void     screenShoot(String filename) { KandGL2View.screenShoot(filename); }
	/**
	 * Each of these calls returns whatever the static method it calls returns, with nothing added
	 * here.
	 */
	public boolean  isInScreenShotting()         { return KandGL2View.isInScreenShotting();  }
	/**
	 * The purchase result comes back unchanged from ChannelInterface.purchase for the given item
	 * id.
	 */
	public boolean  RequestPurchase(int iItemId) { return ChannelInterface.purchase(iItemId);}
	public void     RecordEvent(int iEventId)    { SpInterface.RecordEvent(iEventId);}
	public void     RecordEventHash(int iEventId, int iKey, int iValue) { SpInterface.RecordEventHash(iEventId, iKey, iValue); }
	public boolean  IsSnsEnable(int iSnsType) { return SocialInterface.isSnsEnable(iSnsType); }
	public void     SnsShare(int iShareId) { SocialInterface.snsShare(iShareId); }
	public boolean  IsRankingEnable()  { return RankingInterface.isRankingEnable(); }
	public void     UploadScore(int iNum, int iScore)  { RankingInterface.uploadScore(iNum, iScore); }
	public void     ShowRanking() { RankingInterface.showRanking(); }
	public boolean  NeedMoreGame() { return ChannelInterface.NeedMoreGame(); }
	public void     OpenMoreGame() { ChannelInterface.OpenMoreGame(); }

	/*需要ChannelInterface.java的部分*/
	public boolean EntryControlSoundFlag() { return ChannelInterface.EntryControlSoundFlag(); }
	/**
	 * The sound and about queries are likewise answered entirely by ChannelInterface.
	 */
	public boolean SoundFlag() { return ChannelInterface.SoundFlag(); }
	public boolean NeedAbout() { return ChannelInterface.NeedAbout(); }
	public String  GetAboutStr() { return ChannelInterface.GetAboutStr(); }
}
