/*
 * Builds and posts a status-bar notification for an ad, either from explicit arguments or from ad
 * fields saved in preferences, then replaces the notification's default image with an ad bitmap.
 * showNativePushAd reads the stored fields and the target activity name, fills an Intent, and
 * passes it to showAdNotification. showAdNotification picks the small icon, wraps the Intent in a
 * PendingIntent and inflates the content view locally. setAdImage then searches that inflated tree
 * for an ImageView, sets its bitmap on the notification's RemoteViews and posts the notification.
 * The shared instance keeps the latest NotificationManager and Notification in fields, which each
 * call overwrites.
 */
package com.jalvaria.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AdNotificationManager {
	/**
	 * Shared instance created on the first getInstance call; the constructor keeps nothing from
	 * the Context, so later Contexts passed to getInstance have no effect.
	 */
	private static AdNotificationManager instance = null;

    private NotificationManager notificationManager;
    private Notification notification;
    
    private AdNotificationManager(Context context) {
    }
    
    public static AdNotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdNotificationManager(context);
        }
        return instance;
    }

    /**
     * 显示消息通知
     */
	public void showAdNotification(Context context, int no_id, Intent intent, String ad_text, String ad_code, String ad_name, 
			String icon_url, int type){	
		
		
		int no_icon_id;
		PrefsStore prefs=new PrefsStore(context);		
		// The stored "coin" value is parsed as an icon resource id, and "0" (also the default)
		// falls back to the shared icon. A non-numeric value throws NumberFormatException.
		no_icon_id=Integer.parseInt(prefs.getString("coin", "0"));
		if (no_icon_id==0) {
			no_icon_id =PushAdManager.shareIconResId;
		}
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(no_icon_id, ad_text,System.currentTimeMillis());

	
		PendingIntent pIntent = null;
		// Type 1 targets a Service and any other value an Activity. no_id is also the request
		// code, so each notification id gets its own PendingIntent, and FLAG_CANCEL_CURRENT
		// replaces an earlier one with the same id so the new extras take effect.
		if (type==1) {
			pIntent = PendingIntent.getService(context, no_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}else{
			pIntent = PendingIntent.getActivity(context, no_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}		
		
		// Code "0" lets a tap dismiss the notification; any other code makes it ongoing, so it
		// stays until cancelled in code.
		if (ad_code.equals("0")) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		}
		notification.setLatestEventInfo(context, ad_name, ad_text, pIntent);
	
		// The RemoteViews are inflated into a throwaway layout only to find the ImageView's view
		// id; this tree is never shown.
		LinearLayout ll = new LinearLayout(context);
		final ViewGroup gp=(ViewGroup) notification.contentView.apply(context, ll);
		setAdImage(context, gp, no_id,icon_url, notificationManager, notification);

	}
	
	/**
	 * Returns true once an ImageView received the bitmap and the notification was posted. At each
	 * level the loop stops at the first ImageView or the first ViewGroup child, so groups after
	 * that one are not searched. If neither is found, the notification is not posted.
	 */
	private static boolean setAdImage(Context context, ViewGroup gp,final int no_ID, String icon_url,
			final NotificationManager nm,final Notification no)
	{

		
		boolean ret=false;
		int count = gp.getChildCount();
		for(int i=0;i<count;i++)
		{
			if(gp.getChildAt(i) instanceof ImageView )
			{			
				Bitmap bitmap;				
				// Bitmap order: the local icon file when its path is known; otherwise the cached
				// bitmap when getSdCardPath returns null; otherwise the shared icon resource. A
				// failed decode also falls back to the shared icon.
				String path=ApiUtils.getLocalIconPath(context, icon_url);
				if (path!=null) {
					bitmap = BitmapFactory.decodeFile(path);
					if (bitmap==null) {
						bitmap = BitmapFactory.decodeResource(context.getResources(),PushAdManager.shareIconResId);
					}					
				}else{
					if (PropertyFileUtil.getSdCardPath()==null) {
						
						bitmap=PushAdManager.loadCachedBitmap(context, icon_url);
						if (bitmap==null) {
							bitmap = BitmapFactory.decodeResource(context.getResources(),PushAdManager.shareIconResId);		
						}
					}else{
						bitmap = BitmapFactory.decodeResource(context.getResources(),PushAdManager.shareIconResId);
					}
				}
				ApiUtils.loadScreenMode(context);
				// When screenMode is at least 800, icons narrower than 64 px are scaled to 64x64.
				// For example, a 48x48 icon becomes 64x64, while a 72x72 icon is kept.
				if (ApiUtils.screenMode>=800           
			         && bitmap.getWidth()<64)	        
			    { 
					bitmap = Bitmap.createScaledBitmap(bitmap, 64,64, false); 
			    } 
				
				no.contentView.setImageViewBitmap(gp.getChildAt(i).getId(), bitmap);
				nm.notify(no_ID, no);

				ret=true;
				break;
		
			}
			else if(gp.getChildAt(i) instanceof ViewGroup)
			{
				ret=setAdImage(context,(ViewGroup) gp.getChildAt(i), no_ID,icon_url,nm,no);
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Shows the ad saved in preferences; nothing is shown unless all five fields exist and a
	 * target activity name is stored.
	 */
	public void showNativePushAd(Context context) {
		Logger.debug("getPushADFromNative");

		PrefsStore prefs=new PrefsStore(context);
		String icon_url=prefs.getString("icon_url", null);
		String ad_name=prefs.getString("ad_name", null);
		String ad_text=prefs.getString("ad_text", null);
		String ad_url=prefs.getString("ad_url", null);	
		String ad_code = prefs.getString("clearable", null);
		int no_id = Integer.parseInt(prefs.getString("ad_no_id", "0"));
		
	
		if (icon_url!=null&&ad_name!=null&&ad_text!=null&&ad_url!=null&& ad_code!=null) {

			Intent intent = new Intent();
			// An empty "can" value means no activity to open, so the method returns without
			// posting.
			String activity_name = prefs.getString("can", "");
			if (activity_name.equals("")) {
				return;
			}else{
				intent.setClassName(context, activity_name);   
				intent.putExtra("notification_flag","no_get");
				intent.putExtra("no_app_url", ad_url);			
				intent.putExtra("no_id", no_id);
				intent.putExtra("no_icon_url", icon_url);
				intent.putExtra("no_ad_name", ad_name);
				intent.putExtra("no_ad_text", ad_text);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);     
	            // Type 0 makes the PendingIntent start the activity named above with these extras.
	            showAdNotification(context, no_id, intent, ad_text, ad_code, ad_name, icon_url, 0);		
			}
							
		}

	}
}
