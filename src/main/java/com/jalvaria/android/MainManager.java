/*
 * Static setup entry point: init checks app_id and channel_id and writes them to a PrefsStore it
 * creates. The setCustom methods load a replacement class for the service, activity or receiver
 * and record its name under "csn", "can" or "crn". getPushAD starts the current service class.
 * init must run first, because the setCustom methods write through the prefs field that init
 * assigns.
 */
package com.jalvaria.android;

import android.content.Context;
import android.content.Intent;

public class MainManager {

	private static Context appContext;
	private static PrefsStore prefs;
	
	/**
	 * Defaults that loadClass results replace; getPushAD starts whichever service class is set
	 * when it runs.
	 */
	static Class serviceClass=MainService.class;
	static Class activityClass=MainActivity.class;
	static Class receiverClass=MainReceiver.class;
	
	public static void getPushAD(Context context){
		
		if(context==null)
			throw new IllegalArgumentException("提示:请确保context不为空...");
		
		// A resource id of 0 is taken to mean the download_notification layout is missing, and the
		// call is rejected before the service starts.
		if(DownloadTask.getResIdFor(context,"layout", "download_notification")==0)
			throw new IllegalArgumentException("请将事例layout中的download_notification.xml文件拷贝到相应目录下.....");
					
		appContext=context;
		Intent intent = new Intent(appContext,serviceClass);
		appContext.startService(intent); 				
	}
	
	public static void setCustomActivity(String custom_activity){
		activityClass=loadClass(activityClass, custom_activity);
		prefs.putString("can", custom_activity);
	}
	
	public static void setCustomService(String custom_service){
		serviceClass=loadClass(serviceClass,custom_service);
		prefs.putString("csn", custom_service);

	}
	
	public static void setCustomReceiver(String custom_receiver){
		receiverClass=loadClass(activityClass,custom_receiver);
		prefs.putString("crn", custom_receiver);

	}
	
	public static void init(Context context,String app_id,String channel_id){
		if(context==null)
			throw new IllegalArgumentException("提示:请确保context不为空...");
		
		if(app_id==null||app_id.trim().equals(""))
			throw new IllegalArgumentException("提示:请填入有效的app_id值....");
		
		if(channel_id==null||channel_id.trim().equals(""))
			throw new IllegalArgumentException("提示："+"请填入有效的channel_id的值...");
		
		prefs=new PrefsStore(context);
		prefs.putString("app_id", app_id);
		prefs.putString("channel_id", channel_id);
	}
	
	
	/**
	 * cls is not used; a blank name and an unknown class both throw IllegalArgumentException, and
	 * in that case the caller neither assigns the field nor writes prefs.
	 */
	static Class loadClass(Class cls,String clsName){
		  try {
				 if(clsName==null||clsName.equals("")) 
				  throw new IllegalArgumentException("提示:请在manifest文件注册你自定义的activity,service或者receiver..");
				  return Class.forName(clsName);			 
			 } catch (ClassNotFoundException e) {
				 throw new IllegalArgumentException("提示:请在manifest文件注册你自定义的activity,service或者receiver..");
			 }
	}
	
	
}
