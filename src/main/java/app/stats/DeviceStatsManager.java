/*
 * Reads device statistics and returns them as JSON text. Battery and memory figures are read live
 * from Android services. Disk, network and process stats are first refreshed by the subclass's
 * update methods, then read back from the "devicestats" encrypted preferences, whose keys are
 * HMAC-SHA256 hashes of plain names. Network output combines the cached entry of each registered
 * StatsSource into one JSON array.
 */
package app.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landeto.common.Logger.ZLogger;

import java.util.ArrayList;

import app.core.AppContext;
import preferences.SecurePreferences;
import app.util.StringEncryption;

/**
 * Collects device statistics (battery, disk, memory, network, processes).
 * Subclasses refresh the cached disk, network and process stats; this class
 * reads them back from the "devicestats" preferences.
 */
public abstract class DeviceStatsManager extends SecurePreferences {
	protected final ConnectivityManager connectivityManager;
	protected final ActivityManager activityManager;
	/**
	 * Iteration order here sets the element order of the network JSON array.
	 */
	protected ArrayList<StatsSource>statsSources;
	protected DeviceStatsManager(){
		super("devicestats",AppContext.getContext(),AppContext.getStorageKey());
		this.connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		this.activityManager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Called last, after both managers are set. An override runs before the subclass's own
		// field initializers.
		initStatsSources();
	}
	/**
	 * Only key is read in this class; it is hashed to find the cached preference entry.
	 */
	protected static class StatsSource {
		final String key;
		final Integer type;
		final String label;

		public StatsSource(String key,String label,int type) {
			this.key = key;
			this.type = type;
			this.label=label;
		}
	}
	/**
	 * Only non-empty entries containing "type" are added. For example, if only Wi-Fi and cellular
	 * are cached, the result is a two-element array in list order; if none qualify, the result is
	 * "".
	 */
	private String buildStatsJson(){
		JsonArray jsonArray=new JsonArray();
		for(StatsSource source:statsSources) {
			String statsStr=getString(StringEncryption.hmacSha256(source.key),"");
			// This test also skips the empty default. A qualifying entry must still parse as a
			// JSON object, or getAsJsonObject throws.
			if(statsStr.contains("type")) {
				JsonElement jsonObject = JsonParser.parseString(statsStr);
				jsonArray.add(jsonObject.getAsJsonObject());
			}
		}
		if(jsonArray.isEmpty()) return "";
		else return jsonArray.toString();
	}
	/**
	 * Registers the network sub-sources whose cached stats are combined by
	 * {@link #getNetworkDetails()}.
	 */
	protected void initStatsSources(){
		statsSources=new ArrayList<>();
		statsSources.add(new StatsSource("wifiStats","Wireless",1));
		statsSources.add(new StatsSource("cellStats","Cellular",0));
		statsSources.add(new StatsSource("bluetoothStats","Bluetooth",2));
		statsSources.add(new StatsSource("ethernetStats","Ethernet",3));
	}
	/**
	 * Battery level in percent, read from the sticky
	 * {@link Intent#ACTION_BATTERY_CHANGED} broadcast.
	 */
	public float getBatteryPercentage(){
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = AppContext.getContext().registerReceiver(null, ifilter);
		// -1 marks "not reported" when the sticky broadcast is absent.
		int level=-1;
		int scale=-1;
		if (batteryStatus != null) {
			level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		}
		if (batteryStatus != null) {
			scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		}
		ZLogger.d("ZDXDeviceStatsManager","getBatteryPercentage level: " + level + " scale: " + scale);
		// For example, level 45 and scale 50 give 4500/50 = 90.0. With both at -1, the result is
		// 100.0; scale 0 gives infinity.
		return (float) ((double) (level * 100) / scale);
	}
	public String getDiskStats(){
		// Refresh first so the read sees current values; "" means nothing is cached.
		updateDiskStats();
		return getString(StringEncryption.hmacSha256("diskStats"),"");
	}
	public String getMemoryDetails(){
		try {	
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("totalMem", mi.totalMem);
			jsonObject.addProperty("availMem", mi.availMem);
			jsonObject.addProperty("usedMem", (mi.totalMem - mi.availMem));
			// Integer percent in use: total 4000 and available 1000 give 100 - 25 = 75. A total of
			// 0 throws, which is caught and yields "".
			jsonObject.addProperty("memLoad", (100L - ((mi.availMem * 100L) / mi.totalMem )));
			return jsonObject.toString();
		}catch(Exception e){
			ZLogger.e("ZDXDeviceStatsManager","getMemoryDetails"+e.getMessage());
		}
		return "";
	}
	public String getNetworkDetails(){
		// Refresh failures are only logged, so the previously cached stats are still returned.
		try {	
			updateNetworkDetails();
		}catch(Exception e){
			ZLogger.logErrorWithTrace("ZDXDeviceStatsManager","updateNetworkDetails ",e);
		}
		return buildStatsJson();
	}
	public String getProcessStats(){
		updateProcessStats();
		return getString(StringEncryption.hmacSha256("processStats"),"");
	}
	/**
	 * Returns the cached Wi-Fi stats wrapped in a JSON array, or an empty
	 * string when nothing is cached.
	 */
	public String getWifiStats(){
		// Not refreshed here; returns whatever was last cached.
		String wifiStatsStr=getString(StringEncryption.hmacSha256("wifiStats"),"");
		if(wifiStatsStr.isEmpty()) return "";
		JsonArray jsonArray=new JsonArray();
		// Unlike buildStatsJson, there is no "type" check, so a non-object value throws.
		JsonElement jsonObject = JsonParser.parseString(wifiStatsStr);
		jsonArray.add(jsonObject.getAsJsonObject());
		return jsonArray.toString();
	}
	/** Subclasses refresh the cached stats read by the getters above. */
	protected abstract void updateNetworkDetails();
	protected abstract void updateDiskStats();
	protected abstract void updateProcessStats();
}
