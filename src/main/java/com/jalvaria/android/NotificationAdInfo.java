/*
 * Holds one notification ad and turns it into a single "$#"-separated string and back, with the
 * fields in the constructor's order.
 */
package com.jalvaria.android;

/**
 * 广告信息
 * 
 */
public class NotificationAdInfo {
	String iconUrl;
	String adName;
	String adText;
	String adUrl;
	String adCode;
	String activityName;
	int noId;  //通知id
	String adType;

	public NotificationAdInfo(String icon_url, String ad_name, String ad_text,
			String ad_url, String ad_code, String activity_name, int no_id, String type) {
		iconUrl = icon_url;
		adName = ad_name;
		adText = ad_text;
		adUrl = ad_url;
		adCode = ad_code;
		activityName = activity_name;
		noId = no_id;
		adType=type;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(iconUrl);
		sb.append("$#");
		sb.append(adName);
		sb.append("$#");
		sb.append(adText);
		sb.append("$#");
		sb.append(adUrl);
		sb.append("$#");
		sb.append(adCode);
		sb.append("$#");
		sb.append(activityName);
		sb.append("$#");
		sb.append(noId);
		sb.append("$#");
		sb.append(adType);
		return sb.toString();
	}

	public static NotificationAdInfo parse(String desc) {
		// split takes a regex, so the dollar sign and the hash are escaped; "a$#b$#c" gives three
		// parts, and parse returns null for it.
		String[] elements = desc.split("\\$\\#");
		if (elements == null || elements.length < 8)
			return null;
		// Trailing empty fields are dropped by split, so a string whose last field is empty has
		// seven parts and yields null. A seventh part that is not a number makes parseInt throw
		// NumberFormatException.
		return new NotificationAdInfo(elements[0], elements[1], elements[2], elements[3], elements[4],
				elements[5], Integer.parseInt(elements[6]),elements[7]);
	}
}
