/*
 * Downloads files over HTTP in the background for an Android activity. It keeps one slot per
 * distinct URL in parallel static vectors, which hold that URL's description, hint, size text,
 * in-progress flag, connected flag and percent progress. Callers register the activity with
 * setActivity, then pass a URL and a local path to checkDownloadSingle or checkDownloadArroy; if
 * the file is missing and that slot is idle, a DownloadTask starts. Each task asks the user to
 * confirm in a dialog, streams into a .tmp file with HTTP range resume, retries failed attempts,
 * shows a timer-refreshed notification and renames the file on success.
 */
package com.calvotor.mobile.BackgroundDownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class BackgroundDownload {
	// / 是否启用下载器功能
    final public static boolean ENABLED = true;

    /**
     * Index i means the same URL in every one of these vectors and in the private ones below.
     * Entries are only appended here, never removed, so an index stays valid and is reused when
     * the same URL is checked again. The index also serves as that download's notification id.
     */
    public static Vector<String> URL_VEC = new Vector<String>();
    public static Vector<String> DESCRIPTION_VEC = new Vector<String>();
    public static Vector<String> HINT_VEC = new Vector<String>();
    public static Vector<String> SIZE_VEC = new Vector<String>();
    /**
     * True from the moment download() is called until its worker thread finishes, whether it
     * succeeded, failed or the user declined.
     */
    static Vector<Boolean> mVecDownloading = new Vector<Boolean>();
    /**
     * Percent as a decimal string from "0" to "100"; the notification timer parses it with
     * Integer.parseInt and compares it with "100".
     */
    static Vector<String> mVecProgress = new Vector<String>();
    static Activity mActivity = null;
    static NotificationManager mManager = null;
    /**
     * True only while an attempt is reading the response body, so the check methods show a
     * progress toast only once data is actually flowing.
     */
    private static Vector<Boolean> mVecConnected = new Vector<Boolean>();

    /**
     * Must be called before the check methods, which use mActivity and mManager without null
     * checks.
     */
    public static void setActivity(Activity activity) {
        mActivity = activity;
        mManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns true if any slot is flagged as downloading, false when there are no slots at all.
     */
    public static boolean isDownloading() {
        for(int i = 0; i < mVecDownloading.size(); i++ ) {
            if(mVecDownloading.get(i)) {
                return true;
            }
        }
        return false;
    }

    public static void init(int maxPendingRequest) {
    }

    /**
     * Cancels notification ids 0 through size-1, which covers every slot because notification ids
     * equal slot indices.
     */
    public static void clearNotification() {
    	System.out.println("BackDownload clearNotification: " + URL_VEC.size());
    	if (null != mManager)
		{
			for(int i=0; i< URL_VEC.size() ; i++)
			{
				mManager.cancel(i);
			}
		}
		System.out.println("BackDownload clearNotification end");
	}

    /**
     * Any state other than MEDIA_MOUNTED counts as unavailable; the toast is posted to the UI
     * thread because callers may run on other threads.
     */
    private static boolean checkSDCard() {
        String status = Environment.getExternalStorageState();

    	boolean ret = status.equals(Environment.MEDIA_MOUNTED);
        if( !ret ) {
        	mActivity.runOnUiThread(new Runnable() {
                public void run() {
		            Toast.makeText(mActivity,"SD卡未装载",Toast.LENGTH_SHORT).show();
                }
            });
        }
    	return ret;
    }
    
    /**
     * Returns true as soon as either the mobile or the Wi-Fi network reports CONNECTED; otherwise
     * it shows a toast and returns false.
     */
    static boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null) {
                if(mobile.getState() == State.CONNECTED) {
                    return true;
                }
            }
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                if(wifi.getState() == State.CONNECTED) {
                    return true;
                }
            }
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mActivity,"无网络连接，请连接网络并重试",Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }

    private static boolean checkSDCardEnoughSpace() {
        String path = Environment.getExternalStorageDirectory().toString();
        if(path == null) {
            return false;
        }
        StatFs fs = new StatFs(path);
        long blockSize = fs.getBlockSize();
        long blockCount = fs.getBlockCount();
        long availCount = fs.getAvailableBlocks();
        return (0 < (availCount * blockSize));
    }

    /**
     * Returns true only when the file at filePath already exists. Starting a download, finding one
     * already running, or lacking mounted storage all return false, so a true result means the
     * file is ready to use.
     */
    public static boolean checkDownloadSingle(String inURL, String filePath, String inDESCRIPTION, String inHINT, String inSIZE) {
        if (checkSDCard())
		{// 检查sd卡
            int tempIndex = 0;
            // Looks the URL up or appends it. Example: with [a] and inURL b, i=0 fails the match
            // and is the last index, so b is appended and tempIndex=1; the size is now 2, so i=1
            // runs, matches b and breaks.
            for(int i=0; i<URL_VEC.size(); i++) {
                if(URL_VEC.get(i).equals(inURL)) {
                    tempIndex = i;
                    break;
                }
                if(i == URL_VEC.size() - 1) {
                    URL_VEC.addElement(inURL);
                    DESCRIPTION_VEC.addElement(inDESCRIPTION);
                    HINT_VEC.addElement(inHINT);
                    SIZE_VEC.addElement(inSIZE);
                    mVecDownloading.addElement(false);
                    mVecConnected.addElement(false);
                    mVecProgress.addElement("0");
                    tempIndex = URL_VEC.size() - 1;
                }
            }
            // The loop body never runs on an empty vector, so the first URL ever checked is
            // appended here.
            if(URL_VEC.size() == 0) {
                URL_VEC.addElement(inURL);
                DESCRIPTION_VEC.addElement(inDESCRIPTION);
                HINT_VEC.addElement(inHINT);                                                                                                                                                                                SIZE_VEC.addElement(inSIZE);
                mVecDownloading.addElement(false);
                mVecConnected.addElement(false);
                mVecProgress.addElement("0");
                tempIndex = URL_VEC.size() - 1;
            }
            System.out.println("tempIndex: " + tempIndex);
            System.out.println("mVecProgress: " + mVecProgress.size() + " " + mVecProgress.get(tempIndex));
            System.out.println("mVecConnected: " + mVecConnected.size() + " " + mVecConnected.get(tempIndex));
            System.out.println("mVecDownloading: " + mVecDownloading.size() + " " + mVecDownloading.get(tempIndex));
            final int tempfinalIndex = tempIndex;
            File file = new File(filePath);
            // The final path appears only after a successful rename from the .tmp file, so its
            // existence means the download completed.
            if(file.exists()) {
            	mActivity.runOnUiThread(new Runnable() {
                    public void run() {
        	            Toast.makeText(mActivity,DESCRIPTION_VEC.get(tempfinalIndex).toString() + "下载已完成",Toast.LENGTH_SHORT).show();
                    }
                });
                System.out.println("already downloaded, check pass");
                return true;
            }
            // A running slot never gets a second task; while it is still connecting, no toast is
            // shown.
            if (mVecDownloading.get(tempIndex)) {//该索引正在下载中、、、
                if(mVecConnected.get(tempIndex)) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mActivity,DESCRIPTION_VEC.get(tempfinalIndex).toString() + "已下载" + mVecProgress.get(tempfinalIndex) + "%",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return false;
            }
            DownloadTask tempTask = new DownloadTask();
            tempTask.download(URL_VEC.get(tempIndex).toString(), filePath, tempIndex, DESCRIPTION_VEC.get(tempIndex).toString());
            return false;
        }
        System.out.println("BackDownload no SDcard");
        return false;
    }
    
    /**
     * Applies the same check to each URL and path pair; every new slot created here gets the same
     * description, hint and size. Only the last pair decides the result: true if its file exists,
     * false otherwise, even if earlier pairs started downloads. An empty array returns false.
     */
    public static boolean checkDownloadArroy(String[] inURL, String[] filePath, String inDESCRIPTION, String inHINT, String inSIZE) {
        for(int i=0;i<inURL.length;i++) {
            System.out.println("inURL.length: " + inURL.length);
            if (checkSDCard()) { // 检查sd卡
                int tempIndex = 0;
                for(int j=0; j<URL_VEC.size(); j++) {
                    if(URL_VEC.get(j).equals(inURL[i])) {
                        tempIndex = j;
                        break;
                    }
                    if(j == URL_VEC.size() - 1) {
                        URL_VEC.addElement(inURL[i]);
                        DESCRIPTION_VEC.addElement(inDESCRIPTION);
                        HINT_VEC.addElement(inHINT);
                        SIZE_VEC.addElement(inSIZE);
                        mVecDownloading.addElement(false);
                        mVecConnected.addElement(false);
                        mVecProgress.addElement("0");
                        tempIndex = URL_VEC.size() - 1;
                    }
                }
                if(URL_VEC.size() == 0) {
                    URL_VEC.addElement(inURL[i]);
                    DESCRIPTION_VEC.addElement(inDESCRIPTION);
                    HINT_VEC.addElement(inHINT);
                    SIZE_VEC.addElement(inSIZE);
                    mVecDownloading.addElement(false);
                    mVecConnected.addElement(false);
                    mVecProgress.addElement("0");
                    tempIndex = URL_VEC.size() - 1;
                }
                System.out.println("tempIndex: " + tempIndex);
                System.out.println("mVecProgress: " + mVecProgress.size() + " " + mVecProgress.get(tempIndex));
                System.out.println("mVecConnected: " + mVecConnected.size() + " " + mVecConnected.get(tempIndex));
                final int tempfinalIndex = tempIndex;
                File file = new File(filePath[i]);
                // Existing files are skipped; a true result is returned only when the existing
                // file is the last one.
                if(file.exists()) {
                    System.out.println("already downloaded, check pass");
                    if(i == inURL.length - 1) {
                        return true;
                    }
                    continue;
                }
                if(mVecDownloading.size() > tempIndex) {
                    // A running slot is skipped rather than restarted, so the remaining URLs are
                    // still checked.
                    if (mVecDownloading.get(tempIndex)) {//该索引正在下载中、、、
                        if(mVecConnected.get(tempIndex)) {
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mActivity,DESCRIPTION_VEC.get(tempfinalIndex).toString() + "已下载" + mVecProgress.get(tempfinalIndex) + "%",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        if(i == inURL.length - 1) {
                            return false;
                        }
                        continue;
                    }
                }
                // Each missing file gets its own task, so each asks for confirmation in its own
                // dialog.
                DownloadTask tempTask = new DownloadTask();
                if(i == 0 ) {
                    tempTask.mNeedAffirm = true;
                }
                System.out.println("download: " + i + " " + URL_VEC.get(tempIndex).toString() + " " + filePath[i]);
                tempTask.download(URL_VEC.get(tempIndex).toString(), filePath[i], tempIndex, DESCRIPTION_VEC.get(tempIndex).toString());
                
				System.out.println("download: " + i + "END");
                if(i == inURL.length - 1) {
                    return false;
                }
            } else {
                System.out.println("BackDownload no SDcard");
                return false;
            }
        }
        return false;
    }

    /**
     * One instance per started download. Its fields are shared by the worker thread, the dialog
     * callbacks on the UI thread and the notification timer thread.
     */
    static class DownloadTask {
    	String mDescription;
    	Notification mNotification;
        boolean mFinished;
        int mId;
        /**
         * Written by the dialog buttons on the UI thread and polled by the worker; volatile makes
         * the write visible to the polling loop.
         */
        volatile boolean mQuery;
        boolean mNeedDownload;
        public boolean mNeedAffirm = true;// 是否需要用户确认下载
        /**
         * Counts failed attempts and is reset to 0 by a successful one; it also controls the retry
         * loop and whether the first-attempt hint toast is shown.
         */
        int mRetryCount;

        /**
         * The slot flags are set synchronously, before the thread starts, so a check made right
         * after this call already sees the slot as downloading.
         */
        public void download(final String urlFilePath, final String localFilePath, int id, String description) {
            mId = id;
            mDescription = description;
            mVecDownloading.setElementAt(true, mId);//正在下载
            mVecConnected.setElementAt(false, mId);//连接未建立
            mVecProgress.setElementAt("0", mId);//进度设为0
            new Thread() {
                public void run() {
                    // Nothing is fetched unless the user confirms and a network is connected at
                    // that moment.
                    if (queryDownload()) {
                        // 尝试多次
                        do {
                        	// Up to four attempts: each failure raises mRetryCount 1, 2, 3, 4 and
                        	// the loop stops at 4; a success sets it to 0, which also stops the
                        	// loop.
                        	downloadFileSingle(urlFilePath, localFilePath);
                        } while (mRetryCount > 0 && mRetryCount <= 3);
                    }
                    // 如果放弃或用户标记为不再下载
                    mFinished = true;
                    // The flag is cleared on every outcome so a later check can start a new task;
                    // a partial .tmp file is left in place for resuming.
                    mVecDownloading.setElementAt(false, mId);
                    mManager.cancel(mId);
                    if (mRetryCount > 3) 
    				{
    					// 多次下载失败提示(放在下载tast类中运行,不会重复出现)
    					mActivity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mActivity,DESCRIPTION_VEC.get(mId).toString() + "下载失败",Toast.LENGTH_SHORT).show();
							}
						});
    				}
                }
            }.start();
        }

        /**
         * Blocks the calling thread until a dialog button is pressed. It must run off the UI
         * thread: there, runOnUiThread would show the dialog right away, but the polling loop
         * would then block the UI thread, so clicks could never be delivered.
         */
        public boolean queryDownload() {
            mQuery = false;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The dialog is not cancelable, because dismissing it with the back key would
                    // never set mQuery and the worker would wait forever.
                    new AlertDialog.Builder(mActivity)
                            .setTitle("提示")
                            .setMessage("请问您是否要下载" + DESCRIPTION_VEC.get(mId).toString()+ "（" + SIZE_VEC.get(mId).toString() + "，可断点续传）")
                            .setCancelable(false)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Consumes the search and menu keys, so only the two buttons
                                    // can close the dialog.
                                    return KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_MENU == keyCode;
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The network is checked when the user confirms; if there is
                                    // no connection, confirming counts as a refusal and no
                                    // download starts.
                                    if(!checkNetwork()) {
                                        mNeedDownload = false;
                                    } else {
                                        mNeedDownload = true;
                                    }
                                    mQuery = true; // last: the waiting thread reads mNeedDownload once it sees mQuery
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mQuery = true;
                                    mNeedDownload = false;
                                }
                            })
                            .show();
                }
            });
            // 等待用户在对话框中做出选择
            while(mQuery == false) {
                // Polls every 100 ms; an interrupt is only logged, and the loop keeps waiting.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return mNeedDownload;
        }

        @SuppressWarnings("deprecation")
        private void addNotificationSingle() {
        	// Builds a new notification on each attempt; the icon, layout and view ids are looked
        	// up by resource name in the activity's package.
        	mNotification = new Notification();
        	mNotification.icon = mActivity.getResources().getIdentifier("icon", "drawable",mActivity.getPackageName());
            mNotification.contentView = new RemoteViews(mActivity.getPackageName(), mActivity.getResources().getIdentifier("download_lib", "layout",mActivity.getPackageName()));//主布局文件
            mNotification.contentView.setProgressBar(mActivity.getResources().getIdentifier("progressBar_Notification", "id",mActivity.getPackageName()), 100,0, false);
            mNotification.contentView.setTextViewText(mActivity.getResources().getIdentifier("textView_Notification", "id",mActivity.getPackageName()), "");
            // Tapping the notification opens the activity's own class.
            mNotification.contentIntent = PendingIntent.getActivity(mActivity, 0,new Intent(mActivity, mActivity.getClass()), 0);
            // Refreshes the notification immediately and then every 3000 ms on the timer's own
            // thread, reading the shared progress string for this slot.
            Timer timer = new Timer();   
		    timer.schedule(new TimerTask() {   
		    	
		        public void run() {
			        // Shows the description with a completion word when progress is exactly "100",
			        // otherwise with the percent value.
			        mNotification.contentView.setTextViewText(mActivity.getResources().getIdentifier("textView_Notification", "id",mActivity.getPackageName()), mDescription +" " +("100".equals(mVecProgress.get(mId))? "完成" : mVecProgress.get(mId) + "%"));
			        mNotification.contentView.setProgressBar(mActivity.getResources().getIdentifier("progressBar_Notification", "id",mActivity.getPackageName()), 100,Integer.parseInt(mVecProgress.get(mId)), false);
			        mManager.notify(mId, mNotification);
			        // Stops the timer once the file is complete or the task has ended, and removes
			        // the notification.
			        if("100".equals(mVecProgress.get(mId)) || mFinished) {
				        mManager.cancel(mId);
			            timer.cancel();
				    }
            }   
            
		    }, 0, 3000);
            // The hint toast appears only on the first attempt, not on retries.
            if (mRetryCount == 0) 
			{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
				        Toast.makeText(mActivity,HINT_VEC.get(mId).toString(),Toast.LENGTH_SHORT).show();
					}
				});
			}
        }

        /**
         * One attempt. It either completes the file (mRetryCount becomes 0) or counts a failure
         * (mRetryCount is incremented); any exception counts as a failure, and the connection is
         * always disconnected.
         */
        final void downloadFileSingle(String urlFilePath, String localFilePath) {
            HttpURLConnection ucon = null;
            try {
                URL url = new URL(urlFilePath);
                ucon = (HttpURLConnection) url.openConnection();
                File file = new File(localFilePath);
                File tempFile = new File(localFilePath + ".tmp");
                if(tempFile.exists()) {
                    // Resumes from the bytes already saved: with a 400-byte .tmp file the header
                    // asks for bytes=400-.
                    ucon.setRequestProperty("RANGE", "bytes=" + tempFile.length() + "-");
                }
                ucon.setConnectTimeout(30000);
                ucon.connect();
                InputStream is = ucon.getInputStream();
                int contentLength = ucon.getContentLength();
                if (ucon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    tempFile.delete();// the whole file came, not the rest: start over
                }
                addNotificationSingle();
                // This flag is true only while the body is being streamed.
                mVecConnected.setElementAt(true, mId);
                // The expected total is the body length plus the bytes already kept. Example: 400
                // bytes kept and a 600-byte partial body give a total of 1000; after a full
                // restart the .tmp file was deleted, so it adds 0.
                int totalReadSize = saveFile(is, tempFile, contentLength + tempFile.length());
                is.close();
                mVecConnected.setElementAt(false, mId);
                // Example: contentLength 600 and 600 bytes read is success; 550 bytes read counts
                // as a failure, and the next attempt resumes from the larger .tmp file.
                if (totalReadSize == contentLength || contentLength < 0 && totalReadSize >= 0) {// -1: length not sent
                    mRetryCount = 0;
                    // The file appears under its final name only here, which is what the existence
                    // checks rely on.
                    tempFile.renameTo(file);
                    onFinished(file);
                }
                else {
                    mRetryCount += 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mVecConnected.setElementAt(false, mId);
                mRetryCount += 1;
                System.out.println("Error! " + e);
            } finally {
                if (ucon != null) {
                    ucon.disconnect();
                }
            }
        }

        /**
         * Returns the number of bytes written in this call, or -1 if anything throws. Bytes
         * already written stay in the file either way.
         */
        private int saveFile(InputStream is, File file, long totalLength) {
            int readed = 0;
            try {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }

                byte[] buff = new byte[1024];
                int length = 0;
                FileOutputStream fos = null;
                // A non-empty file is appended to, for a resumed download; an empty or new one is
                // written from the start.
                if(file.length() > 0) {
                    fos = new FileOutputStream(file, true);
                } else {
                    fos = new FileOutputStream(file);
                }
                try {
                    while ((length = is.read(buff)) >= 0) {
                        fos.write(buff, 0, length);
                        fos.flush();
                        readed += length;
                        // Progress comes from the file's size on disk against the expected total.
                        // Example: a 500-byte file with a total of 1000 stores "50".
                        mVecProgress.setElementAt(100L * file.length() / totalLength + "", mId);
                    }
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                readed = -1;// not the whole body
            }
            return readed;
        }

        /**
         * Only shows a completion toast; the rename is already done before this is called.
         */
        private void onFinished(File file) {
		mActivity.runOnUiThread(new Runnable() {
				public void run() {
	                 Toast.makeText(mActivity, DESCRIPTION_VEC.get(mId).toString() +"下载完毕",Toast.LENGTH_SHORT).show();
				}
	         });
        }
    }
}
