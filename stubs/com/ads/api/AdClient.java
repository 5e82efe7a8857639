// Stand-in for com.ads.api.AdClient, the client of the app maker's own ad server (not served here).
// A plain stand-in: no ad server exists, so every request reports onRequestFailed.
package com.ads.api;

import android.content.Context;

import com.ads.model.AdApp;
import com.ads.model.AdBanner;
import com.ads.model.AdItem;
import com.ads.model.AdShowInfo;
import com.ads.model.AdStatus;

import java.util.ArrayList;

public class AdClient {
	private Listener listener;

	public interface Listener {
		void onRequestStarted(String adAppid);

		void onBannerLoaded(String adAppid, AdBanner banner, String type);

		void onDataReceived(String adAppid, String data);

		void onAppsLoaded(String adAppid, ArrayList<AdApp> appItems);

		void onAdItemsLoaded(String adAppId, ArrayList<AdItem> adItems, String type);

		void onResult(boolean success);

		void onRequestFailed(String adAppid);

		void onStatusLoaded(String adAppid, ArrayList<AdStatus> adItems);

		void onShowInfoLoaded(String adAppid, ArrayList<AdShowInfo> showAds, String type);
	}

	public AdClient(Context context, Listener listener) {
		this.listener = listener;
	}

	public void requestAppList(String appId) {
		listener.onRequestFailed(appId);
	}

	public void requestAdList(String appId) {
		listener.onRequestFailed(appId);
	}

	public void requestAdConfig(String appId) {
		listener.onRequestFailed(appId);
	}

	public void trackClick(String appId, String clickedAppId, String type) {
	}
}
