/*
 * The service records that it has started, makes sure one background worker exists and, when it is
 * started with an "nrl" extra, saves the ad parameters and shows the stored ad on a fresh thread.
 * The worker takes AdInfo entries off the static queue one at a time, runs each entry's download
 * and then removes its ad id from downloadingIds. Callers check that list to see whether an ad is
 * already being fetched.
 */
package com.jalvaria.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 推送服务：按顺序下载队列里的应用，稍后提醒的闹钟到时显示保存的广告
 */
public class MainService extends Service {

	/**
	 * 下载队列
	 */
	static LinkedBlockingQueue<AdInfo> downloadQueue = new LinkedBlockingQueue<AdInfo>();
	/**
	 * 正在下载的广告id
	 */
	static List<String> downloadingIds = Collections.synchronizedList(new ArrayList<String>());
	private static Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new PrefsStore(this).putString("service_started", "true");
		startWorker();
		if (intent != null && intent.hasExtra("nrl")) {
			// saveParams opens a network connection, so it and the notification run off the main
			// thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					new PushAdManager(MainService.this).saveParams();
					AdNotificationManager.getInstance(MainService.this).showNativePushAd(MainService.this);
				}
			}).start();
		}
		return START_STICKY;
	}

	/**
	 * The null check runs under the class lock, so repeated start commands never create a second
	 * worker.
	 */
	private static synchronized void startWorker() {
		if (worker != null) {
			return;
		}
		worker = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						AdInfo info = downloadQueue.take();
						info.downloader.resumeDownload(true, info.packName + ".apk", info.adName,
								info.packName, info.adId, info.token);
						downloadingIds.remove(info.adId);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		worker.setDaemon(true);
		worker.start();
	}
}
