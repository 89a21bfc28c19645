/*
 * Supplies fixed strings for storage paths, file extensions and shared-preference keys. Some
 * values are stored encoded and are decoded on each call with a StringDecoder built from the
 * platform field. FileHelper and Prefs read these values, so changing one moves where data is
 * stored or which key it is saved under.
 */
package net.dratazo.wll.all.util;

public class Keys {
	private static String platform = "android";
	
	public static String getSecondaryConfig() {
		StringDecoder o = new StringDecoder(platform);
		return o.decode("mS0YxopjA-9zdKO9Rn5A50*NX3iUC8TY");
	}

	public static String getPrimaryConfig() {
		StringDecoder o = new StringDecoder(platform);
		return o.decode("Zh5Z8Ci8JHIhs3skusv*5SNP4DfyeOvQKKnim*rvOhexqpO*NUK*-6-8nUBlSYxtFAP67-vnM1Ppst2Oc6E6rkC7dkknkayx");
	}

	public static String getPluginDir() {
		return "/plugin";
	}

	public static String getDexExtension() {
		return ".dex";
	}

	public static String getJarExtension() {
		return ".jar";
	}
	
	/**
	 * FileHelper appends the result directly to a directory path, so the decoded value needs a
	 * leading separator, as "/Images" has.
	 */
	public static String getStorageFolder() {
		StringDecoder o = new StringDecoder(platform);
		return o.decode("Cyh42S4qP*MuK1I01c4XavP0xkY-Q1j1");
	}
	
	public static String getImagesDir() {
		return "/Images";
	}
	
	
	/**
	 * Names the one SharedPreferences file that Prefs opens for every setting.
	 */
	public static String getPrefsName() {
		return "wall_sdk_data";
	}
	
	public static String getProdIdKey() {
		return "appProdId";
	}
	
	public static String getSecretKey() {
		return "appSecret";
	}
	
	public static String getTestModeKey() {
		return "appTestMode";
	}
	
	public static String getActivityNameKey() {
		return "activityName";
	}
	
	public static String getStoredDateKey() {
		return "pfpstn";
	}
	
}
