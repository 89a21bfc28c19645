/*
 * Shows the live wallpaper settings, copies each preference change into static fields, and puts a
 * point balance in front of picking a user picture. A click on the picture preference checks
 * AW.requestAdWallToggle(). When it is true, the click asks AW.getPoints for the balance.
 * onReceivePoints stores the balance in points and posts message 1 to mHandler, whose dialog
 * offers to earn points, to spend 10 and pick, or to pick directly. Every pick uses request code
 * 1, and onActivityResult turns the chosen image into a file path that it hands to ImageActivity.
 */
package com.liu.grillivewall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.jalvaria.android.MainManager;
import com.liu.image.ImageActivity;

import net.dratazo.wll.all.AW;
import net.dratazo.wll.all.AWManager;
import net.dratazo.wll.all.IAdWallAwardPointsNotifier;
import net.dratazo.wll.all.IAdWallGetPointsNotifier;
import net.dratazo.wll.all.IAdWallShowAppsNotifier;
import net.dratazo.wll.all.IAdWallSpendPointsNotifier;

public class WallpaperSettingsActivity extends PreferenceActivity
		implements IAdWallShowAppsNotifier,IAdWallGetPointsNotifier,IAdWallAwardPointsNotifier,IAdWallSpendPointsNotifier {
	
	/**
	 * References to the preferences, looked up in onCreate once the XML has been loaded.
	 */
	ListPreference speedList;
	ListPreference spriteKindList;
	ListPreference spriteSizeList;
	CheckBoxPreference checkbox;
	Preference picturePreference;
	EditTextPreference editText;
	Preference builtInPicturePreference;
	/**
	 * Static, so these settings outlive any one instance of this activity within the process;
	 * onCreate reads them to set up the screen, and the listeners overwrite them.
	 */
	static int sudu = 10;
	static String spriteKind = "paopao";
	static String spriteSize="media";
	static boolean showSpritesAndName = true;
	static String displayName;
	/**
	 * Last balance stored by a points callback; mHandler compares it with 10 and 120.
	 */
	private int points;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findPreference calls below, which return null for keys that have not
		// been added yet.
		addPreferencesFromResource(R.xml.wallpaper_settings);
		// Both SDKs are given the class names of the subclasses in this package, built by
		// prefixing the package name.
		AWManager.setUserActivity(WallpaperSettingsActivity.this, getPackageName()
				+ ".UserActivity");
		AWManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 
				false);
		MainManager.init(this, "YOUR_APP_ID", "YOUR_CHANNEL_ID");
		MainManager.setCustomActivity(getPackageName() + ".MyActivity");
		MainManager.setCustomService(getPackageName() + ".MyService");
		MainManager.setCustomReceiver(getPackageName() + ".MyReceiver");
		MainManager.getPushAD(this);
		
		picturePreference = findPreference("picture");
		builtInPicturePreference = findPreference("picture2");
		editText = (EditTextPreference) findPreference("editText");
		checkbox = (CheckBoxPreference) findPreference("livewallpaper_movement");
		speedList = (ListPreference) findPreference("listpreference1");
		spriteKindList = (ListPreference) findPreference("listpreference2");
		spriteSizeList = (ListPreference) findPreference("listpreference3");
		// Syncs the checkbox with the static value so the screen shows the current state when it
		// is reopened.
		checkbox.setChecked(showSpritesAndName);
		//初始化偏好设置
		if (sudu==10){
		    // Only default values are mapped to an entry index: sudu 10 selects the second speed
		    // entry, "paopao" the first kind and "media" the second size. Any other value leaves
		    // the list's stored selection as it is.
		    speedList.setValueIndex(1);
		    speedList.setSelectable(true);
		    
		}
		
		if (spriteKind.equals("paopao")){
			spriteKindList.setValueIndex(0);
			spriteKindList.setSelectable(true);
			
		}
		
		if(spriteSize.equals("media")){
			spriteSizeList.setValueIndex(1);
			spriteSizeList.setSelectable(true);
		
		}
		
		// Read once here; after this, only the editText listener updates displayName.
		displayName=editText.getText();
		

		
		picturePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
			    // When the toggle is false the gallery opens at once. Otherwise the pick waits for
			    // the points query, which answers through onReceivePoints or onFailReceivePoints.
			    if (AW.requestAdWallToggle()){
			    	AW.getPoints(WallpaperSettingsActivity.this);
			    	
			    }else{
			    Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1 is the only one that onActivityResult handles.
				startActivityForResult(i, 1);
			    }
			    
				return true;
			}
			
		});
		
		
		builtInPicturePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Only clears WallService.useOwnPicture and shows a toast; choosing the built-in
				// picture involves no dialog and no point check.
				WallService.useOwnPicture=false;
				Toast.makeText(WallpaperSettingsActivity.this, 
						"已使用自带壁纸，可返回壁纸界面查看", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		

		speedList
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Entry values must be numeric strings, or parseInt throws
						// NumberFormatException; returning true lets the preference store the new
						// value.
						sudu = Integer.parseInt((String) newValue);

						return true;
					}
				});
		
		
		spriteKindList
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The cast holds because a ListPreference passes its selected entry value as a
				// String.
				spriteKind = (String) newValue;
				System.out.println(spriteKind);
				return true;
			}
		});
		
		
		spriteSizeList
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				spriteSize = (String) newValue;
				return true;
			}
		});
		

		checkbox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						
						// A CheckBoxPreference delivers its new state as a Boolean, so this
						// unboxing cast holds.
						showSpritesAndName = (Boolean) newValue;
						return true;
					}
				});
		editText
		        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		        	
		        	@Override
		        	public boolean onPreferenceChange(Preference preference, Object newValue) {
		        		// Keeps displayName in step with the text the user confirms in the dialog.
		        		displayName=(String) newValue;
		        		return true;
		        	}
		        });
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a null Intent leaves the screen as it is.
		if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			// Asks MediaStore for the DATA column, which holds the file path of the chosen image.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// With no cursor, no row or no data column the path stays null, and ImageActivity
			// then says that the picture cannot be read.
			String picturePath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) {
					picturePath = cursor.getString(columnIndex);
				}
				// Closed whether or not a path was found.
				cursor.close();
			}
			Intent intent=new Intent(WallpaperSettingsActivity.this,ImageActivity.class);
			// ImageActivity reads the path back from the "picturePath" extra.
			intent.putExtra("picturePath", picturePath);
			startActivity(intent);
			
			
		}
	}



	/**
	 * Left empty, so showing or dismissing the offer list triggers nothing here.
	 */
	@Override
	public void onDismissApps() {
		
	}



	@Override
	public void onShowApps() {
		
	}
	
	
	@Override
	public void onFailSpendPoints() {
		// A failed spend is only logged; the gallery pick that the dialog already started goes on.
		Log.e("AdWall", "消费积分失败!");
		
	}



	@Override
	public void onSpendPoints(String arg0, Integer arg1) {
		// Stores the second argument as the balance without posting a message, so no dialog
		// follows.
		points=arg1;
	}



	@Override
	public void onAwardPoints(String arg0, Integer arg1) {
		// Posts message 1 without updating points, so the dialog shows the last stored balance.
		mHandler.sendEmptyMessage(1);
	}



	/**
	 * Left empty, so a failed award brings no dialog and no message.
	 */
	@Override
	public void onFailAwardPoints() {
		
	}



	@Override
	public void onFailReceivePoints() {
		// No message is posted, so the click that started the query ends with no visible result.
		Log.e("AdWall", "查询积分失败!");
		
	}



	@Override
	public void onReceivePoints(String arg0, Integer arg1) {
	
		// Stored before posting, so handleMessage reads the new balance.
		points=arg1;
		mHandler.sendEmptyMessage(1);
	}


	/**
	 * Built with the no-argument constructor, this Handler is bound to the looper of the thread
	 * that creates the activity, so the dialogs run there whatever thread the callback used.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:	    //根据积分决定是否进入选图
				// There are three bands. Below 10 only the offer list is shown, from 10 to 119 the
				// user may spend 10 to pick, and at 120 or more the pick opens free. For example,
				// a balance of 50 takes the middle branch.
				if (points<10){
					
					 new AlertDialog.Builder(WallpaperSettingsActivity.this)
					 .setMessage("激活该功能需要10积分，"
		                		+ "您的积分为:"+points+"，积分不足"
		                		+"，想免费获取积分，体验该功能吗？(确保打开网络，否则没响应)")				               
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 AW.showAppOffers(WallpaperSettingsActivity.this);
						 }
					 })
					 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 // The button already dismisses the dialog, so returning does nothing
							 // more.
							 return;
						 }
					 }
							 ).show();
					
				}else if (10<=points&&points<120){
					new AlertDialog.Builder(WallpaperSettingsActivity.this)
                    .setMessage("进入将扣除10积分，"
	                		+ "您的积分为:"+points+"，积分超过120将去除广告，想进入并设置壁纸吗？（温馨提示：确保打开网络，否则按继续获取积分没响应）")				               
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	// The spend is requested and the gallery opened at once, without
					    	// waiting for onSpendPoints or onFailSpendPoints.
					    	AW.spendPoints(10, WallpaperSettingsActivity.this);
					    	Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, 1);
					    	
					    }
					})
					.setNeutralButton("继续获取积分", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 AW.showAppOffers(WallpaperSettingsActivity.this);
						 }
					 })
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 return;
						 }
					 }
							 ).show();
						
				}else{
					// At 120 points or more nothing is spent before the gallery opens.
					Toast.makeText(WallpaperSettingsActivity.this, 
							"您的积分已超过120分，已帮你去除广告", Toast.LENGTH_LONG).show();
					Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, 1);
					
				}
				
				break;
				
			}
		}
	};
	
}
