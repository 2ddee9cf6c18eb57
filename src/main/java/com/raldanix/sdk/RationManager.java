/*
 * Loads an ad configuration, either cached in SharedPreferences or fetched over HTTP when missing
 * or expired, and picks one ad ration at random by weight. getConfig must run first: it fetches or
 * reads the JSON, stores it only when its code is 0, and passes it to parseConfigurationString.
 * That parser fills the static timeout and load count, then parseAdJson groups the "rts" entries
 * into platforms by markId. getRation then finds a platform by name and throws a weighted dart
 * over its rations; getRationExclude redraws from the last list without one ration. The volatile
 * flag fetchConfigSuccess gates every pick.
 */
package com.raldanix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raldanix.sdk.Bean.ADPlatform;
import com.raldanix.sdk.Bean.Ration;
import com.raldanix.sdk.Bean.SDKVersionInfo;
import com.raldanix.sdk.Native.Extra;
import com.raldanix.sdk.Native.NativeConfig;
import com.raldanix.sdk.Utils.ExceptionTracker;
import com.raldanix.sdk.Utils.LogUtils;
import com.raldanix.sdk.Utils.SDKUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RationManager {
	private static final String TAG = "RationManager";
	private static final Random random = new Random();
	public List<Ration> rationList;
	private NativeConfig nativeConfig;
	/**
	 * Starts true; set false on a non-zero code or a parse failure, and set true again once an
	 * "rts" array parses, so getRation returns null while it is false.
	 */
	private volatile boolean fetchConfigSuccess = true;
	public static int ad_load_count = 20;
	/**
	 * Default is 30 minutes (1,800,000 ms); it is static, so a configExpireMinutes value from any
	 * instance changes it for all.
	 */
	private static long configExpireTimeout = 30 * 60 * 1000; // 毫秒
	/**
	 * The range the dart is drawn from; it is not computed from the rations, so any range above
	 * their summed weights falls to the last ration.
	 */
	public volatile double totalWeight = 100;
	/**
	 * Always equal to adPlatformList's size, since only setAdPlatformList changes either;
	 * getPlatForm loops up to it.
	 */
	private int platForm_size; // 平台个数
	private List<ADPlatform> adPlatformList = new ArrayList<ADPlatform>();
	private WeakReference<? extends Context> contextReference;

	public RationManager(WeakReference<? extends Context> contextReference) {
		this.contextReference = contextReference;
	}

	/**
	 * Copies the entries into this manager's own list, so later changes to the caller's list do
	 * not affect lookups.
	 */
	public void setAdPlatformList(List<ADPlatform> adPlatformList) {
		this.adPlatformList.clear();
		this.adPlatformList.addAll(adPlatformList);
		platForm_size = adPlatformList.size();
	}

	public Ration getRation(String platformName) {
		Ration chosenRation = null;
		if (!fetchConfigSuccess || adPlatformList.isEmpty()) {
			LogUtils.e(TAG, " fetchConfigSuccess :" + fetchConfigSuccess
					+ " or adPlatformList empty");
			return chosenRation;
		}
		// A null or empty name selects the first non-null platform; an unknown name yields null.
		ADPlatform platForm = getPlatForm(platformName);
		if (platForm == null) {
			return null;
		}
		// Stored in the field so that getRationExclude can later redraw from this same platform's
		// rations.
		rationList = platForm.getRationList();
		if (rationList == null || rationList.isEmpty()) {
			LogUtils.e(LogUtils.SDK_LOG, "ADPlatform error rationList null or empty");
			return null;
		}

		// Weights 30, 50, 20 with a dart of 65: the running sum is 30 (below 65), then 80 (at
		// least 65), so the second ration is chosen.
		double dart = RationManager.random.nextDouble() * totalWeight;
		LogUtils.d(TAG, "Dart is <" + dart + "> of <" + totalWeight + ">");
		double cumulativeWeight = 0;
		// 若累计权重未达到随机值，则返回最后一个
		for (Ration ration : rationList) {
			chosenRation = ration;
			cumulativeWeight += (ration.getWeight());
			if (cumulativeWeight >= dart) {
				break;
			}
		}
		if (LogUtils.isDebug()) {
			if (chosenRation != null)
				LogUtils.d(TAG, chosenRation.getName()
						+ " provide service, and weight is "
						+ chosenRation.getWeight());
		}
		return chosenRation;
	}

	/**
	 * Uses whichever list the last getRation call stored, so it returns null if getRation has
	 * never found a platform.
	 */
	public Ration getRationExclude(Ration excludedRation) {
		Ration chosenRation = null;
		if (rationList == null) {
			return null;
		}
		// Left out of a copy, so only for this pick; getRation draws from the platform's full list.
		rationList = new ArrayList<Ration>(rationList);
		// Removal goes by equals; if the ration is not in the list, nothing is removed and the
		// draw covers every ration.
		rationList.remove(excludedRation);
		if (rationList.isEmpty()) {
			return null;
		}

		double dart = RationManager.random.nextDouble() * totalWeight;
		LogUtils.d(TAG, "getRationExclude Dart is <" + dart + "> of <"
				+ totalWeight + ">");
		double cumulativeWeight = 0;
		// 若累计权重未达到随机值，则返回最后一个
		for (Ration ration : rationList) {
			chosenRation = ration;
			cumulativeWeight += (ration.getWeight());
			if (cumulativeWeight >= dart) {
				break;
			}
		}
		return chosenRation;
	}

	private ADPlatform getPlatForm(String platformName) {
		ADPlatform tmpPlatForm = null;
		for (int i = 0; i < platForm_size; i++) {
			tmpPlatForm = adPlatformList.get(i);
			if (tmpPlatForm != null) {
				if (TextUtils.isEmpty(platformName)) {
					return tmpPlatForm;
				}
				// Logged at error level on every comparison, even when the names differ.
				LogUtils.e(LogUtils.SDK_LOG, "platformName:" + tmpPlatForm.getName()
						+ " markId:" + platformName);
				if (!TextUtils.isEmpty(tmpPlatForm.getName())
						&& tmpPlatForm.getName().equals(platformName)) {
					return tmpPlatForm;
				}

			}
		}
		return null;
	}

	/**
	 * The Context is weakly held; if it has been collected, nothing is loaded and the previous
	 * platforms and flag stay as they were.
	 */
	public void getConfig() {
		boolean expired = false;
		String data = null;
		long timestamp = -1L;
		Context context = contextReference.get();
		if (context == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"sdk_config", Context.MODE_PRIVATE);
		data = preferences.getString("config", null);
		timestamp = preferences.getLong("timestamp", -1L);
		int configversion = 0;
		// Sent to the server as configVersion; checkConfig updates it after each fetch.
		configversion = preferences.getInt("config_version", 0);
		LogUtils.e(TAG, "sdk getConfig{}: {\"config\": \"" + data + "\", \""
				+ "timestamp" + "\": " + timestamp + "}" 
				+ " _configVersion:"
				+ configversion);
		expired = isConfigExpired(data, timestamp);
		if (expired) {
			LogUtils.i(TAG,
					"Stored config info not present or expired, fetching latest data");
			HttpClient httpclient = new DefaultHttpClient();
			String url = "http://ads.example:8090/configure/init.m?packageName="
					+ SDKUtil.getPackageName() + "&versionCode="
					+ SDKUtil.getAppVersionCode() + "&versionName="
					+ SDKUtil.getAppVersion() + "&configVersion="
					+ configversion;
			LogUtils.e(TAG, "url:" + url);
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse response = httpclient.execute(httpGet);
				LogUtils.d(LogUtils.SDK_LOG, response.getStatusLine().toString());
				// On a non-200 status or a network exception, data keeps the cached string, which
				// may be stale or null, and that is what gets parsed.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream content = entity.getContent();
						data = convertStreamToString(content);
						// The response is saved only when its code is 0, but it is parsed below
						// either way, so a non-zero code still clears fetchConfigSuccess.
						updateConfig(preferences, data);
					}
				} else {
					LogUtils.d(TAG,
							"Can not estabish connection to server, check the network please!");
				}
			} catch (ClientProtocolException e) {
				LogUtils.e(TAG, "Caught ClientProtocolException in fetchConfig()",
						e);
			} catch (IOException e) {
				LogUtils.e(TAG, "Caught IOException in fetchConfig()", e);
			} finally {
				// Runs on every path so the client's connections are released even after an
				// exception.
				httpclient.getConnectionManager().shutdown();
			}
		}

		// A null string here is a no-op, leaving the current platforms and flag unchanged.
		parseConfigurationString(data);
	}

	private void updateConfig(SharedPreferences preferences, String data) {
		if (checkConfig(data, preferences)) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("config", data);
			edit.putLong("timestamp", System.currentTimeMillis());
			edit.commit();
		}
	}

	/**
	 * True only for a non-empty body whose code is 0; a configVersion is saved even when the code
	 * is non-zero.
	 */
	private boolean checkConfig(String data, SharedPreferences preferences) {
		boolean ret = false;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				if (json.opt("code") != null) {
					int code = json.getInt("code");
					if (code == 0) {
						ret = true;
					} else {
						ret = false;
					}
					if (json.opt("configVersion") != null) {
						SDKVersionInfo.configVersion = json
								.getInt("configVersion");// 配置版本
						SharedPreferences.Editor edit = preferences.edit();
						edit.putInt("config_version",
								SDKVersionInfo.configVersion);
						edit.commit();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	// 配置不存在或已过期时返回 true
	private boolean isConfigExpired(String data, long timestamp) {
		// Saved at 1,000,000 ms with the 1,800,000 ms default, the config is expired from
		// 2,800,000 ms on; with no saved data it always counts as expired.
		return data == null || -1L == configExpireTimeout
				|| System.currentTimeMillis() >= configExpireTimeout
						+ timestamp;
	}

	private void parseConfigurationString(String data) {
		LogUtils.d(TAG, "parseConfigurationString : " + data);
		if (data != null) {
			JSONObject rootJson = null;
			try {
				rootJson = new JSONObject(data);
				nativeConfig = new NativeConfig();
				Extra extra = new Extra();
				if (rootJson.opt("code") != null) {
					extra.code = rootJson.getInt("code");
				}
				// When "code" is absent, extra.code keeps the value Extra starts with.
				if (extra.code != 0) {
					fetchConfigSuccess = false;
					if (rootJson.opt("msg") != null) {
						extra.msg = rootJson.getString("msg");
						LogUtils.e(TAG, "fetchConfig false :" + extra.msg);
					}
					return;
				}
				if (rootJson.opt("switchMode") != null) {
					extra.switchMode = rootJson.getInt("switchMode");// 切换模式
				}
				if (rootJson.opt("configExpireMinutes") != null) {
					extra.configExpireMinutes = rootJson
							.getInt("configExpireMinutes");// 配置过期时间（分钟）
					// A value of 0 keeps the previous timeout; 10 gives 10 × 60 × 1000 = 600,000
					// ms.
					if (extra.configExpireMinutes != 0) {
						configExpireTimeout = extra.configExpireMinutes * 60
								* 1000;
					}
				}
				if (rootJson.opt("configVersion") != null) {
					extra.configVersion = rootJson.getInt("configVersion");// 配置版本
				}

				if (rootJson.opt("id") != null) {
					extra.id = rootJson.getInt("id");
				}
				if (rootJson.opt("adCount") != null) {
					extra.adCount = rootJson.getInt("adCount");
					// Static, so this count from the server applies to every instance.
					ad_load_count = extra.adCount;
				}
				if (rootJson.opt("name") != null) {
					extra.name = rootJson.getString("name");
				}
				if (rootJson.opt("packageName") != null) {
					extra.packageName = rootJson.getString("packageName");
				}

				nativeConfig.setExtra(extra);

				// Without an "rts" array the previous platform list stays and fetchConfigSuccess
				// is left as it was.
				if (rootJson.optJSONArray("rts") != null) {
					parseAdJson(rootJson.getJSONArray("rts"));
				}

			} catch (JSONException e) {
				ExceptionTracker.getInstance().sendException(new Exception("data:"+data,e));
				LogUtils.e(TAG,
						"Unable to parse response from JSON. This may "
								+ "or may not be fatal.", e);
				fetchConfigSuccess = false;
			} catch (NullPointerException e) {
				ExceptionTracker.getInstance().sendException(e);
				LogUtils.e(TAG,
						"Unable to parse response from JSON. This may "
								+ "or may not be fatal.", e);
				fetchConfigSuccess = false;
			}
			LogUtils.i(TAG, "Fetch ration config success. fetchConfigSuccess:"
					+ fetchConfigSuccess);
		}
	}

	/**
	 * Builds a fresh platform list and installs it only if every entry parses; a JSONException
	 * leaves the old list and clears fetchConfigSuccess.
	 */
	private void parseAdJson(JSONArray rtsJsonArray) {
		if (rtsJsonArray == null) {
			return;
		}
		List<ADPlatform> platformList = new ArrayList<ADPlatform>();
		try {
			int arrLen = rtsJsonArray.length();
			for (int i = 0; i < arrLen; i++) {
				JSONObject jsonObj = rtsJsonArray.getJSONObject(i);
				Ration ration = new Ration();
				if (jsonObj.opt("markId") != null) {
					String markId = jsonObj.getString("markId");
					if (TextUtils.isEmpty(markId)) {
						// Entries with a missing or empty markId are skipped entirely and belong
						// to no platform.
						continue;
					}
					ration.setMarkId(markId);
					ADPlatform platForm = getOrAddPlatform(platformList, markId);
					List<Ration> rationlist = platForm.getRationList();
					if (rationlist != null) {
						// The ration is added before its fields are read; the setters below fill
						// in that same object, so the list sees them.
						rationlist.add(ration);
					} else {
						rationlist = new ArrayList<Ration>();
						rationlist.add(ration);
						platForm.setRationList(rationlist);
					}
				} else {
					continue;
				}
				if (jsonObj.opt("id") != null) {
					ration.setId(jsonObj.getInt("id"));
				}
				if (jsonObj.opt("positionId") != null) {
					ration.setPositionId(jsonObj.getString("positionId"));
				}
				if (jsonObj.opt("customName") != null) {
					ration.setCustomName(jsonObj.getString("customName"));
				}
				if (jsonObj.opt("gapNum") != null) {
					ration.setGapNum(jsonObj.getInt("gapNum"));
				}
				if (jsonObj.opt("platformId") != null) {
					ration.setPlatformId(jsonObj.getInt("platformId"));
				}
				if (jsonObj.opt("weight") != null) {
					// A missing weight leaves the ration at Ration's default weight.
					ration.setWeight(jsonObj.getInt("weight"));
				}

				if (jsonObj.opt("flag") != null) {
					ration.setFlag(jsonObj.getInt("flag"));
				}
				if (jsonObj.opt("platformAppId") != null) {
					ration.setPlatformAppId(jsonObj.getString("platformAppId"));
				}
				if (jsonObj.opt("platformName") != null) {
					ration.setPlatformName(jsonObj.getString("platformName"));
				}
			}
			setAdPlatformList(platformList);
			fetchConfigSuccess = true;
		} catch (JSONException e) {
			e.printStackTrace();
			fetchConfigSuccess = false;
		}

		LogUtils.d(LogUtils.SDK_LOG, "platformList size:" + platformList.size());

	}

	/**
	 * Linear search by exact name, so platforms keep the order in which their markIds first
	 * appear.
	 */
	private ADPlatform getOrAddPlatform(List<ADPlatform> platformList, String markId) {
		ADPlatform platForm = null;
		int platListSize = platformList.size();
		for (int i = 0; i < platListSize; i++) {
			platForm = platformList.get(i);
			if (platForm != null && markId.equals(platForm.getName())) {
				LogUtils.d(LogUtils.SDK_LOG, "same markId:" + markId);
				platForm.setName(markId);
				return platForm;
			}
		}
		platForm = new ADPlatform();
		platForm.setName(markId);
		platformList.add(platForm);
		return platForm;
	}

	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line, the last included, gets a trailing newline, which JSON parsing
				// ignores.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			ExceptionTracker.getInstance().sendException(e);
			LogUtils.e(TAG,
					"Caught IOException in convertStreamToString()", e);
			// A null result makes checkConfig reject the body and parsing skip it.
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				ExceptionTracker.getInstance().sendException(e);
				LogUtils.e(TAG,
						"Caught IOException in convertStreamToString()", e);
				return null;
			}

		}
		return sb.toString();
	}
}
