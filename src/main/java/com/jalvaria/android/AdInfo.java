/*
 * Carries one downloadable app's package, ad id, name, URL, checksum, token and shortcut flag,
 * plus the DownloadTask that MainService's worker runs for it.
 */
package com.jalvaria.android;

/**
 * 可下载应用的信息
 */
class AdInfo {
	String packName;
	String adId;
	String adName;
	String downUrl;
	String md5;
	String token;
	String isShortCut;
	DownloadTask downloader;

	AdInfo(String pack_name, String ad_id, String ad_name, String down_url, String md5,
			String token, String is_short_cut) {
		packName = pack_name;
		adId = ad_id;
		adName = ad_name;
		downUrl = down_url;
		this.md5 = md5;
		this.token = token;
		isShortCut = is_short_cut;
	}
}
