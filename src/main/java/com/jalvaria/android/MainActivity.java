/*
 * Shows an ad's detail page in a full-screen WebView, opened either from a notification whose
 * intent extras carry the page URL and ad fields or with nothing loaded. The page controls the
 * activity through special URLs caught in shouldOverrideUrlLoading: one closes it, one opens a
 * delay dialog, and links containing ".apk?" are parsed into an AdInfo. The download listener
 * later adds that AdInfo to MainService's shared queue and id set. The delay dialog saves the ad
 * fields to PrefsStore and sets an alarm that starts the service stored under "csn", and starting
 * a download cancels that alarm. Toasts are posted as messages to a static Handler that shows them
 * on the static activity reference.
 */
package com.jalvaria.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.HashMap;

public class MainActivity extends Activity {

	/**
	 * Set in onCreate and read by the toast Handler, the PushAdManager thread and the delay
	 * dialog, so it holds whichever instance was created last.
	 */
	static Activity activity;
	private WebView webView;
	private RelativeLayout mainLayout;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private TextView loadingText;
	/**
	 * url is the page to load, and the other four are filled only from a "no_get" notification and
	 * are saved to prefs when a delay is chosen.
	 */
	private String url,appUrl,adName,adText,iconUrl;
	private long lastBackPressTime;
	private PrefsStore prefs;
	private AlarmManager alarmManager;
	private NotificationManager notificationManager;
	
	/**
	 * Written by scheduleDelayAlarm, and delayRequested tells onDownloadStart that this alarm
	 * exists and must be cancelled.
	 */
	private PendingIntent pendingIntent;
	private boolean delayRequested=false;
	
	/**
	 * Parsed from the last ".apk?" link the page followed, and stays null until such a link is
	 * seen.
	 */
	private AdInfo downloadApp;
	/**
	 * Becomes true as soon as any download starts, even one that then fails, and from then on the
	 * delay link only shows a toast.
	 */
	private boolean downloading=false;
	private int delaySeconds;
	/**
	 * Taken from "no_id" with 10086 as the default, then cancelled and saved as "ad_no_id".
	 */
	private int notificationId;
	private int selectedDelayIndex=0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		prefs = new PrefsStore(MainActivity.activity);
		notificationManager = (NotificationManager) MainActivity.activity
				.getSystemService(NOTIFICATION_SERVICE);
		alarmManager = (AlarmManager) MainActivity.activity
				.getSystemService(ALARM_SERVICE);
		
		// saveParams runs on a separate thread so onCreate does not wait for it, and nothing here
		// waits for it to finish.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				PushAdManager connect = new PushAdManager(MainActivity.activity);
				connect.saveParams();				
			}
		}).start();
		
		
		// Must run before the intent is handled, because the final loadUrl needs webView to exist.
		initViews();
		
		Intent intent=getIntent();
		if(intent!=null){
			 String notification_flag=intent.getStringExtra("notification_flag");
			 if(notification_flag!=null){			
				  if(notification_flag.equals("no_get")){	
					   appUrl = intent.getStringExtra("no_app_url");
					   adName = intent.getStringExtra("no_ad_name");
					   adText = intent.getStringExtra("no_ad_text");
					   iconUrl = intent.getStringExtra("no_icon_url");
					   notificationId = intent.getIntExtra("no_id",10086);
						
					   
					   // Only a non-blank app URL cancels the notification and sets url, so a
					   // "no_get" intent without one loads nothing.
					   if(appUrl!=null&&!appUrl.trim().equals("")){
						     notificationManager.cancel(notificationId);
						     //设置跳转地址
						     url=appUrl;
						     //统计广告立即领取数量
							  int anncc = Integer.parseInt(prefs.getString("anncc", "0"));
							  // "anncc" is lowered only while it is positive, so it never goes
							  // below zero, while "anndc" always goes up; for example, "2" and "0"
							  // become "1" and "1". A stored value that is not an integer makes
							  // parseInt throw NumberFormatException.
							  if(anncc>0){
							       anncc--;
							       prefs.putString("anncc", String.valueOf(anncc));
							       int a = Integer.parseInt(prefs.getString("anncc", "0"));
							       Logger.log("---a---"+a);
							  }
							  Logger.log("---anncc---"+anncc);
							  //统计广告立即下载数量
							  int anndc = Integer.parseInt(prefs.getString("anndc", "0"));
							  anndc++;
							  prefs.putString("anndc", String.valueOf(anndc));
							  Logger.log("---anndc---"+anndc);
					   } 
				  
				  }  
				  
				  if(notification_flag.equals("no_down")){		
					    
					  
				  }
				  
				  if(notification_flag.equals("no_third")){
					  String ex_app_url=intent.getStringExtra("ex_app_url");
					  String pack_name=intent.getStringExtra("packagename");
					  int notification_id=intent.getIntExtra("notification_id",0);
					  // Both extras must be non-blank, and a missing notification id falls back to
					  // 0.
					  if(ex_app_url!=null&&!ex_app_url.trim().equals("")&&pack_name!=null&&!pack_name.trim().equals("")){
						   //取消正在的通知
						   notificationManager.cancel(notification_id);
						   //设置跳转地址
						   url=ex_app_url;
						   
					  }						  
				  }
				  
			 }
			   
		}
		
		// Only http or https URLs are loaded; any other case leaves the WebView empty behind the
		// loading overlay.
		if(url!=null&&isWebUrl(url)){
			    webView.loadUrl(url);
		}
		

	}

	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Builds the view tree in code, then wires settings, the URL and download callbacks, back-key
	 * handling and tap-to-dismiss onto the WebView.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initViews() {

		// 整体布局
		mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams main_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mainLayout.setLayoutParams(main_params);

		// webview
		webView = new WebView(this);
		RelativeLayout.LayoutParams wv_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(wv_params);
		mainLayout.addView(webView);

		// 进度条布局
		loadingLayout = new LinearLayout(this);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams ll_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ll_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.setLayoutParams(ll_params);
		// Added after the WebView so it draws on top of the page.
		mainLayout.addView(loadingLayout);

		// 进度条
		progressBar = new ProgressBar(this, null);
		RelativeLayout.LayoutParams pb_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pb_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(pb_params);
		progressBar.setProgressDrawable(new ColorDrawable(Color.YELLOW));
		loadingLayout.addView(progressBar);

		// 加载提示
		loadingText = new TextView(this);
		loadingText.setBackgroundColor(0x77000000);
		loadingText.setTextColor(Color.WHITE);
		loadingText.setPadding(8, 8, 8, 8);
		loadingText.setText("正在加载详情...");
		RelativeLayout.LayoutParams pt_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setLayoutParams(pt_params);
		loadingLayout.addView(loadingText);

		setContentView(mainLayout);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true); 
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setFocusable(true);
		// The true argument also clears disk-cached files, so each launch fetches pages again.
		webView.clearCache(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// true means the URL was handled here and the WebView must not load it; only the
				// last branch defers to super.
				boolean rst = true;
				// These are exact string matches, so any other URL falls through to the WebView.
				if (url.equals("dianjoy:return")) {
					finish();
				} else if(url.equals("dianjoy:delay")){						
						if(!downloading){
							showDelayDialog(MainActivity.activity);	
					 }else{
							 showToast("你已经选择了下载,稍后提醒无效...");
					 }
					
				} else {
					// The query is parsed before it is stripped; for example,
					// "a.apk?pack_name=p&ad_id=9" stores an AdInfo with p and 9 and passes "a.apk"
					// to super, whose result decides whether the WebView loads the link itself.
					if (url.contains(".apk?")) {
						 downloadApp = parseAppInfo(url);
						 String elements[] = url.split("\\?");
						 if (elements != null && elements.length > 0) {
							     url = elements[0];
						 }
					}
					rst = super.shouldOverrideUrlLoading(view, url);
				}
				return rst;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// APK links lead to a download rather than a page, so the overlay is hidden
				// instead of shown.
				if (url.contains(".apk?")) {
					loadingLayout.setVisibility(View.GONE);
				} else {
					loadingLayout.setVisibility(View.VISIBLE);
					loadingLayout.bringToFront();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the page and lays a new error layer over the main layout.
				view.setVisibility(View.INVISIBLE);
				showErrorView();
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// Set before the checks below, so even an aborted attempt disables the delay link.
				downloading = true;
				if(delayRequested){
					Logger.log("延期提醒已取消");
					alarmManager.cancel(pendingIntent);
				}
				// 判断是否有SD卡，如果没有则无法下载
				String sdPath = PropertyFileUtil.getSdCardPath();
				if (sdPath == null) {
					showToast("无SD卡！");
					return;
				}
				
				// A download reached without first following a ".apk?" link that carries pack_name
				// stops here.
				if(downloadApp==null||downloadApp.packName==null||downloadApp.packName.equals("")){
					showToast("暂时无法提供下载，请稍后再试。");
					return;
				}
				// 根据包名判断手机是否已经安装该应用
				Intent intent = activity.getPackageManager()
						.getLaunchIntentForPackage(downloadApp.packName);
				// A package that has a launch intent is treated as installed and opened instead of
				// downloaded.
				if (intent != null) { // 启动应用
					startActivity(intent);
				} else { // 下载应用
					
					// downloadingIds blocks duplicates by adId, so a second tap on the same ad
					// only shows a toast.
					if (MainService.downloadingIds.contains(downloadApp.adId)) {
						showToast(downloadApp.adName + "正在下载,请稍候....");
						return;
					}
					
					// 弹出提示
					showToast(downloadApp.adName + "已加入下载队列...请稍候...");
					downloadApp.downloader = new DownloadTask(
							MainActivity.this, downloadApp.downUrl,
							downloadApp.adName + ",准备下载!",
							downloadApp.adName,
							"准备下载! "); 
					
					// Gives the task the page the download came from.
					downloadApp.downloader.setCurrentPageUrl(webView.getUrl());
					
					// 加入下载池队列
					MainService.downloadQueue.add(downloadApp);
					// 将选中的AdInfo的id值保存
					MainService.downloadingIds.add(downloadApp.adId);
					
					//广告下载数量-1
					int anndc = Integer.parseInt(prefs.getString("anndc", "0"));
					if(anndc>0){
						anndc--;
					    prefs.putString("anndc", String.valueOf(anndc));
					}
				}
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean rc = true;

				// Only key-down events are handled, and any key-down returns true, so other keys
				// are consumed too; key-up returns false.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if (keyCode == KeyEvent.KEYCODE_BACK) {

						if (webView.canGoBack()) {
							webView.goBack();
						} else {

							// At the first page, two presses within 3000 ms close the activity: a
							// press at 0 ms shows the toast and one at 2000 ms finishes. Because
							// lastBackPressTime starts at 0, the first press always shows the
							// toast.
							long now = System.currentTimeMillis();
							if (now - lastBackPressTime > 3000) {
								MainActivity.showToast("请再按一次返回关闭");
								lastBackPressTime = System.currentTimeMillis();
							} else {
								Logger.log("-----");
								finish();
							}

						}

					}

				} else {
					rc = false;
				}

				return rc;
			}
		});

		webView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadingLayout.getVisibility() == View.VISIBLE) {
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Builds a white full-screen layer with centred text, a left button that finishes the activity
	 * and a right button that opens wireless settings in a new task.
	 */
	protected void showErrorView() {
		RelativeLayout error_layout = new RelativeLayout(this);
		error_layout.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams error_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		error_layout.setLayoutParams(error_params);

		TextView tv_status = new TextView(this);
		RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		tv_status.setLayoutParams(tv_params);
		tv_status.setText("网络连接失败");
		tv_status.setTextSize(15f);
		error_layout.addView(tv_status);

		Button bt_return = new Button(this);
		RelativeLayout.LayoutParams return_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		return_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bt_return.setLayoutParams(return_params);
		bt_return.setText("返回");
		error_layout.addView(bt_return);

		Button bt_setting = new Button(this);
		RelativeLayout.LayoutParams setting_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		setting_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		setting_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bt_setting.setLayoutParams(setting_params);
		bt_setting.setText("设置");
		error_layout.addView(bt_setting);

		mainLayout.addView(error_layout);

		bt_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		bt_setting.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Takes the text after the last '?', or the whole string if there is none, and splits it on
	 * '&' and then '='; "x?ad_id=5&add_kj" maps ad_id to "5" and add_kj to "". A later duplicate
	 * key overwrites an earlier one, text after a second '=' is dropped, and keys that are absent
	 * come back as null.
	 */
	public static AdInfo parseAppInfo(String url) {
		String path = url.substring(url.lastIndexOf("?") + 1);
		String[] fields = path.split("&");
		HashMap<String, String> map = new HashMap<String, String>();
		// 将请求参数获取到存储进hashmap里
		for (int i = 0; i < fields.length; i++) {
			String[] str = fields[i].split("=");
			if (str.length == 1) {
				map.put(str[0], "");
			} else {
				map.put(str[0], str[1]);
			}
		}
		String pack_name = map.get("pack_name");
		String ad_id = map.get("ad_id");
		String md5 = map.get("md5");
		String ad_name = "";
		String token = map.get("token");
		String isShortCut=map.get("add_kj");
		// 中文url解码
		try {
			// If ad_name is absent, decode gets null and throws NullPointerException, which is
			// caught, so ad_name stays "".
			ad_name = URLDecoder.decode(map.get("ad_name"), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new AdInfo(pack_name, ad_id, ad_name, url, md5, token,isShortCut);
	}
	
	/**
	 * Only a message with what 7 whose bundle holds a "toast" string shows anything; all other
	 * messages are ignored.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 7:
				
				if (msg.getData().getString("toast") != null) {
					Toast.makeText(activity,
							msg.getData().getString("toast"), Toast.LENGTH_LONG)
							.show();
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Static, so the WebView callbacks and other classes can show a toast through the Handler
	 * instead of calling Toast directly.
	 */
	static void showToast(String string) {
		Bundle bundle = new Bundle();
		bundle.putString("toast", string);

		Message msg = new Message();
		msg.setData(bundle);
		msg.what = 7;

		handler.sendMessageDelayed(msg, 0);
	}
	

	@Override
	protected final void onResume() {
		super.onResume();

		// Paired with the disable call in onStop.
		WebView.enablePlatformNotifications();

	}

	@Override
	protected final void onStop() {
		super.onStop();

		WebView.disablePlatformNotifications();

	};

	@Override
	protected final void onDestroy() {
		
		// The WebView is destroyed before super.onDestroy and the field is cleared, so later code
		// sees null rather than a destroyed view.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}

		super.onDestroy();

	}
	
	void showDelayDialog(Context context) {

		String[] strs = { "十五分钟后提醒", "三十分钟后提醒", "一小时后提醒" };
		// The list below opens with the first item checked, so the choice starts there too.
		selectedDelayIndex=0;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("稍后提醒")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								delayRequested=true;
								
								// Items 0, 1 and 2 give 900, 1800 and 3600 seconds; for example,
								// index 1 gives 1800.
								switch (selectedDelayIndex) {
								case 0:
									delaySeconds = 15 * 60;
									break;
								case 1:
									delaySeconds = 30 * 60;
									break;
								case 2:
									delaySeconds = 60 * 60;
									break;
								default:
									break;
								}
								
								//保存数据包括icon_url,ad_name,ad_text,ad_url,ad_no_id
								prefs.putString("icon_url", iconUrl);
								prefs.putString("ad_name", adName);
								prefs.putString("ad_text", adText);
								prefs.putString("ad_url", appUrl);
								prefs.putString("ad_no_id", notificationId+"");
								
								scheduleDelayAlarm(context, delaySeconds);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setSingleChoiceItems(strs, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectedDelayIndex=which;
							}
						});

		AlertDialog dialog = builder.create();
		//设置点击其他区域时对话框不会消失
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The target service comes from "csn", written by MainManager.setCustomService; if that name
	 * is empty, no alarm is set and pendingIntent stays unchanged.
	 */
	void scheduleDelayAlarm(Context context,int delay) {
		 Intent in=new Intent();
         String service_name=new PrefsStore(context).getString("csn","");
		 if(!service_name.equals("")){
			    in.setClassName(context,service_name);
		        //附加标示
		        in.putExtra("nrl","nrl");
		        // With the same intent and request code 0, getService returns an equal
		        // PendingIntent, so set replaces any alarm scheduled earlier.
		        pendingIntent = PendingIntent.getService(context, 0, in, 0);
                alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        	    // The 1000L forces long arithmetic; for example, 3600 seconds becomes 3,600,000 ms
        	    // after now, and RTC_WAKEUP wakes the device to deliver it.
        	    alarmManager.set(AlarmManager.RTC_WAKEUP,
    			System.currentTimeMillis() + delay*1000L, pendingIntent);
		 }
	}

}
