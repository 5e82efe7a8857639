// Stand-in for com.ads.model.AdApp, a promo app from the app maker's ad server (not served here).
// A plain stand-in: no ad server exists, so none is ever made.
package com.ads.model;

public class AdApp {
	private String appId;
	private String appName;
	private String packageName;
	private String iconName;
	private String bannerName;

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIconName() {
		return iconName;
	}

	public String getBannerName() {
		return bannerName;
	}
}
