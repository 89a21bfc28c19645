/*
 * Downloads a file over HTTP into the external-storage download folder and shows its progress in a
 * custom notification, resuming from a byte offset kept in AdDatabase. The constructor calls
 * createNotification, which computes the starting percentage from the stored position and total.
 * It posts the notification under an id reused from the database or taken from a static counter.
 * resumeDownload then fetches the length if it is unknown, requests the remaining byte range,
 * writes chunks at the stored offset and saves the new offset after each chunk. On success the
 * notification becomes an install prompt and the archive's package name is mapped to the
 * notification id. On failure it points to a configured activity with retry details.
 */
package com.jalvaria.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 *
 * 下载APK并在通知栏显示进度
 * 
 */
final class DownloadTask {


    /**
     * Maps package names read from finished archives to their notification ids, shared by all
     * tasks.
     */
    private static HashMap<String, Integer> notifyIdsByPackage = new HashMap<String, Integer>();
    /**
     * Failure PendingIntents take increasing request codes from 10000, so each failed task keeps a
     * distinct PendingIntent instead of overwriting another's.
     */
    private static int requestCodeCounter = 10000;
    static boolean cancelled = false;
    HttpURLConnection connection;
    private Context context;
    private NotificationManager notificationManager;//通知栏显示下载进度
    private String saveDir;
    private String downloadUrl;
    private Notification notification;
    private String currentPageUrl;
    private boolean silent;
    private AdDatabase downloadDb;
    private int notifyId;
    long lastUpdateTime = System.currentTimeMillis();
    private PrefsStore prefs;
    /**
     * Starts at 0, so the first task without a stored id gets notification id 1.
     */
    private static int notifyIdCounter;

    /**
     * downloadDb must be set before createNotification, which reads stored progress from it. Any
     * exception here is swallowed.
     */
    DownloadTask(Context context, String downUrl, String tickerText, String title, String description) {
    	try {
			downloadDb = AdDatabase.getInstance(context);
			createNotification(context, downUrl,  tickerText, title,  description);

			prefs=new PrefsStore(context);  	
		} catch (Exception e) {
		}

    }
	/**
	 * Resolves a resource id by reflection on the field pResName of <package>.R$<pDefClass>,
	 * returning 0 if the class or field is absent. It reads the context field, so it only works
	 * after createNotification has set it.
	 */
	int getResId(String pDefClass, String pResName)
	{
		int resId= 0;

		try
		{
			Class<?> cls;
			cls = Class.forName(context.getPackageName()+".R$"+pDefClass);
			Field fld=cls.getField(pResName);
			// The field is static, so the argument given to get is ignored.
			resId=  Integer.parseInt(fld.get(fld.getName()).toString());
		}
		catch (Exception e)
		{
			return 0;
		}

		return resId;
	}

	/**
	 * Same lookup as getResId but with an explicit Context, so it can be used without an instance.
	 */
	static int getResIdFor(Context context, String pDefClass, String pResName)
	{
		int resId= 0;

		try
		{
			Class<?> cls;
			cls = Class.forName(context.getPackageName()+".R$"+pDefClass);
			Field fld=cls.getField(pResName);
			resId=  Integer.parseInt(fld.get(fld.getName()).toString());
		}
		catch (Exception e)
		{
			return 0;
		}

		return resId;
	}
    public void createNotification(Context context, String downUrl, String tickerText, String title,String description) {
        this.context = context;
        File storageDir = Environment.getExternalStorageDirectory();
        this.saveDir = storageDir.getParent() + "/" + storageDir.getName() + "/download";
        this.downloadUrl = downUrl;
		int complete_size = downloadDb.getLastPosition(downloadUrl);
		int file_length = downloadDb.getTotalLength(downloadUrl);
		int cp=0;
		// Percentage of stored progress; for example, 250000 of 1000000 bytes gives 25. A zero
		// total, meaning no record, stays at 0 and avoids dividing by zero.
		if(file_length!=0){
			cp = (int) (complete_size * 100.0F / file_length);
		}
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notification = new Notification(android.R.drawable.stat_sys_download, tickerText, 0L);
        this.notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Placeholder intent so the notification has a content intent before the download ends.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        this.notification.contentIntent = contentIntent;        
        this.notification.contentView = new RemoteViews(context.getPackageName(), getResId("layout","download_notification"));
        this.notification.contentView.setProgressBar(getResId("id", "progress_bar"), 100, cp, false);
		this.notification.contentView.setTextViewText(getResId("id", "progress_text"), cp+"%");
        this.notification.contentView.setTextViewText(getResId("id", "title"), title);
        this.notification.contentView.setTextViewText(getResId("id", "description"), description);
        this.notification.contentView.setImageViewResource(getResId("id", "appIcon"), android.R.drawable.stat_sys_download);
        // Reusing the stored id lets a resumed download update its earlier notification instead of
        // adding a new one.
        int no_id=downloadDb.getNoId(downloadUrl);
        if (no_id>0) {
        	Logger.debug("no_id="+no_id);
			this.notifyId=no_id;
		}else {
			this.notifyId=++notifyIdCounter;
			Logger.debug("mId="+notifyId);
		}
        notificationManager.notify(notifyId, this.notification);
        Logger.debug("----CreateNotific-----");

    }

    /**
     * Returns true after the whole body is written and the install prompt is shown, and false on
     * any exception. start_point stays 0, so the resume offset is just the stored complete_size.
     */
    boolean resumeDownload(boolean downloadSupportBreakPoint, String path, String appname, String pack_name, String ad_id, String token){
    	Logger.debug("---downloadSupportBreakPoint---"+appname);
    	int start_point = 0;
    	RandomAccessFile raf = null;
    	InputStream is = null;

    	try {
			URL url=new URL(downloadUrl);
			int complete_size =downloadDb.getLastPosition(downloadUrl);
			int file_length=downloadDb.getTotalLength(downloadUrl);		
			// A zero total means no database record yet, so a separate GET reads the length.
			// "identity" asks for the uncompressed size, and the record stores notifyId for later
			// resumes.
			if (file_length==0) {
		        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		        conn.setRequestMethod("GET");
		        conn.setConnectTimeout(5000);
		        conn.setReadTimeout(5000);
		        conn.setRequestProperty("Accept-Encoding", "identity");
		        conn.connect();
		        file_length=conn.getContentLength();
		        Logger.debug("--fileLength--"+file_length);
		        conn.disconnect();
		        downloadDb.insertRecord(downloadUrl, file_length, appname, pack_name, ad_id, token,notifyId);
			}		
	        connection =(HttpURLConnection) url.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setConnectTimeout(5000);
	        connection.setReadTimeout(5000);
			// For example, complete_size 4096 and file_length 10000 send "bytes=4096-10000",
			// asking only for the bytes not yet written.
			connection.setRequestProperty("Range", "bytes="+(start_point+complete_size)+"-"+file_length);
			connection.connect();

	        File tmpFile = new File(PropertyFileUtil.getSdCardPath()+"/download");
	        if(!tmpFile.exists()) {
				tmpFile.mkdirs();
			}
	        File file=new File(this.saveDir, path);
	        // Rejects names whose canonical path leaves saveDir, such as "../x.apk".
	        String baseDir = new File(this.saveDir).getCanonicalPath() + File.separator;
	        if (!file.getCanonicalPath().startsWith(baseDir)) {
	        	throw new IOException("Invalid file name: " + path);
	        }
	        // "rwd" writes content synchronously to storage. The file is presized only on a fresh
	        // start, so bytes from an earlier run are kept.
	        raf=new RandomAccessFile(file, "rwd");
	        if (complete_size==0) {
	        	raf.setLength(file_length);
	        }	
	        raf.seek(start_point+complete_size);
	        lastUpdateTime = System.currentTimeMillis();
	        notification.contentView.setTextViewText(getResId("id","description"), "\u6b63\u5728\u4e0b\u8f7d");
			int current_progress = (int) ((start_point + complete_size) * 100.0F / file_length);
			notification.contentView.setProgressBar(getResId("id", "progress_bar"), 100, current_progress, false);
			notificationManager.notify(notifyId, notification);
			long lastNotifyTime = System.currentTimeMillis();
	        is=connection.getInputStream();
	        byte[] buffer = new byte[1024*4];
	        int length=0;
	        while ((length=is.read(buffer))>0) {
	        	this.lastUpdateTime = System.currentTimeMillis();
	            raf.write(buffer, 0, length);
	            complete_size+=length;
	            // The offset is saved after every chunk of up to 4 KB, so an interruption resumes
	            // from the last written byte.
	            downloadDb.updateLastPosition(downloadUrl, complete_size);
	            int cp = (int) ((start_point+complete_size) * 100.0F / file_length);
	            long now = lastUpdateTime;
	            // The notification is refreshed at most once every 500 ms to avoid flooding the
	            // NotificationManager.
	            if (now - lastNotifyTime > 500L) {
	            	lastNotifyTime = now;
					notification.contentView.setProgressBar(getResId("id", "progress_bar"), 100, cp, false);
					notification.contentView.setTextViewText(getResId("id", "progress_text"), String.valueOf(cp)+"%");
					notificationManager.notify(notifyId, notification);
					Logger.debug("--");
				}
				
	        }        
	        is.close();
	        raf.close(); 
	        Thread.sleep(200L);
	        showInstallPrompt(notification, file,appname);
	        // The record is deleted only after the prompt and package mapping, so a later run
	        // starts from zero.
	        recordPackageNotifyId(file);
	        downloadDb.deleteRecord(downloadUrl);
	        return true;
	        
		} catch (Exception e) {
			// Closes whatever was opened before the failure; errors while closing are ignored.
			try {
				if (is != null) is.close();
				if (raf != null) raf.close();
			} catch (IOException closeError) {
			}
			if (connection != null) connection.disconnect();
            notification.contentView.setTextViewText(getResId("id","description"), "\u4e0b\u8f7d\u4e2d\u65ad");
            Intent intent = new Intent();
			// Without a configured activity the method returns without reposting, so the failure
			// text is not shown.
			String activity_name = prefs.getString("can", "");
			if (activity_name.equals("")) {
				return false;
			}else{
				intent.setClassName(context, activity_name);   
				intent.putExtra("notification_flag","no_third");
				intent.putExtra("ex_app_url", getCurrentPageUrl());	
				// The file name without its last extension is passed as the package name; for
				// example, "com.example.app.apk" becomes "com.example.app".
				intent.putExtra("packagename", path.substring(0, path.lastIndexOf(".")));				
				intent.putExtra("notification_id", notifyId);
	            notification.contentIntent = PendingIntent.getActivity(context, requestCodeCounter++, intent, 0);
	            notificationManager.notify(notifyId, notification);  	
			}
			return false;
		}    

    }

    /**
     * Nothing is recorded when the archive cannot be parsed and readApkInfo returns null.
     */
    private void recordPackageNotifyId(File file) {
        HashMap<String, String> apkInfo = readApkInfo(this.context, file.getAbsolutePath());
        if (apkInfo != null) {
            getNotifyIds().put(apkInfo.get("packageName"), this.notifyId);
        }
    }


    /**
     * Turns the notification into an install prompt: tapping it opens the file with the
     * package-archive MIME type, and the bar shows 100%.
     */
    private void showInstallPrompt(Notification notif, File f, String appname) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        this.notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.contentView.setTextViewText(getResId("id","description"), "\u70b9\u51fb\u5b89\u88c5\uff01");
        notification.contentView.setProgressBar(getResId("id","progress_bar"), 100, 100, false);
        notification.contentView.setTextViewText(getResId("id", "progress_text"), "100%");


        if (isSilent()) {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
        	notification.flags = Notification.FLAG_AUTO_CANCEL;
        }
        // When called from resumeDownload, notif is the same object as this.notification.
        notif.icon = android.R.drawable.stat_sys_download_done;
        notificationManager.notify(notifyId, this.notification);


    }

    /**
     * Returns packageName, versionName and versionCode as strings, or null if PackageManager
     * cannot read the archive.
     */
    static HashMap<String, String> readApkInfo(Context context, String apkFilePath) {
        HashMap<String, String> apkInfo = new HashMap<String, String>();
        PackageManager pkgManager = context.getPackageManager();
        PackageInfo packInfo = pkgManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);

        if (packInfo != null) {
            ApplicationInfo appInfo = packInfo.applicationInfo;
            String packageName = appInfo.packageName;
            apkInfo.put("packageName", packageName);

            String versionName = packInfo.versionName;
            apkInfo.put("versionName", versionName);

            int versionCode = packInfo.versionCode;
            apkInfo.put("versionCode", versionCode+"");
        } else {
            apkInfo = null;
        }
        return apkInfo;
    }

    /**
     * Synchronization covers only fetching the reference; callers then use the shared map
     * directly.
     */
    public static synchronized HashMap<String, Integer> getNotifyIds() {
        return notifyIdsByPackage;
    }

    public boolean isSilent() {
        return this.silent;
    }

    /**
     * The URL set here is sent as "ex_app_url" in the intent built after a failed download.
     */
    public void setCurrentPageUrl(String currentPageUrl) {
        this.currentPageUrl = currentPageUrl;
    }

    public String getCurrentPageUrl() {
        return this.currentPageUrl;
    }

}
