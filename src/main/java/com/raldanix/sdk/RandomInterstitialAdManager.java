/*
 * Loads a per-publisher interstitial ad configuration, caches the JSON in SharedPreferences along
 * with the time it was fetched, and then picks one configured ad network at random in proportion
 * to its weight. fetchConfig chooses between the cached copy and a fresh HTTP GET, then hands the
 * text to the parser. The parser reads the optional version and control sections before rebuilding
 * the ad list and the two weight totals. The two random pickers read that list and those totals,
 * so fetchConfig must run before they return anything.
 */
package com.raldanix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raldanix.sdk.Bean.RandomInterstitialAdBean;
import com.raldanix.sdk.Bean.SDKVersionInfo;
import com.raldanix.sdk.Utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class RandomInterstitialAdManager {

	private static final String TAG = "RandomInterstitialAdManager";
	private static final String URL = "http://config.adservice.example/adloopconfig";
	private static final String PREFS_STRING_TIMESTAMP = "timestamp";
	private static final String PREFS_STRING_CONFIG = "config";

	/**
	 * Single shared instance, created on the first getInstance call; that first call also fixes
	 * its publisherId.
	 */
	private static RandomInterstitialAdManager instance = null;
	private Context context;
	public String publisherId;
	/**
	 * Milliseconds; the default is 1,800,000. parseControlJson may replace it, and the new value
	 * only applies from the next fetchConfig call, because the expiry check has already run.
	 */
	private long configExpireTimeout = 1000 * 60 * 30; // The config will expire
														// in 30 minutes
	private volatile boolean fetchConfigSuccess = false;
	/**
	 * Replaced as a whole at the end of each ad parse and never modified in place; empty until a
	 * config with an ad array has been parsed.
	 */
	private List<RandomInterstitialAdBean> adList = new ArrayList<RandomInterstitialAdBean>();
	private static Random random = new Random();
	/**
	 * Sums of the weights of the ads actually kept in adList; the pickers scale their random
	 * number by these.
	 */
	private double totalFullScreenWeight = 0;
	private double totalHalfScreenWeight = 0;
	/**
	 * Static, so every instance shares it; stays empty until a parsed config carries a version
	 * field.
	 */
	private static String VERSION = "";

	private RandomInterstitialAdManager(Context context, String publisherId) {
		LogUtils.i(TAG, "Creating AdSwitchManager...");
		this.context = context;
		this.publisherId = publisherId;
	}

	public static RandomInterstitialAdManager getInstance(Context context, String publisherId) {
		synchronized (RandomInterstitialAdManager.class) {
			if (instance == null) {
				// Only the application context is kept, so the singleton does not hold the
				// caller's context. Later calls with another publisherId still return this
				// instance.
				instance = new RandomInterstitialAdManager(
						context.getApplicationContext(), publisherId);
			}
		}
		return instance;
	}

	public void setConfigExpireTimeout(long configExpireTimeout) {
		this.configExpireTimeout = configExpireTimeout;
	}

	public boolean isFetchConfigSuccess() {
		// True once an ad array has been parsed and false after a parse failure; false before any
		// fetchConfig call.
		return fetchConfigSuccess;
	}

	public void fetchConfig() {
		SharedPreferences adSwitchPrefs = context.getSharedPreferences(publisherId,
				Context.MODE_PRIVATE);
		// The publisherId names the preferences file, so each publisher gets its own cached config
		// and timestamp.
		String jsonString = adSwitchPrefs.getString(PREFS_STRING_CONFIG, null);
		long timestamp = adSwitchPrefs.getLong(PREFS_STRING_TIMESTAMP, -1);

		LogUtils.d(TAG, "Prefs{"
				+ publisherId
				+ "}: {\"" + PREFS_STRING_CONFIG
				+ "\": \""
				+ jsonString
				+ "\", \"" + PREFS_STRING_TIMESTAMP + "\": "
				+ timestamp + "}");

		HttpClient httpClient;
		HttpGet httpGet;
		HttpResponse httpResponse;

		// A timeout of -1 forces a fresh fetch every time
		if (jsonString == null || configExpireTimeout == -1
				|| System.currentTimeMillis() >= timestamp + configExpireTimeout)
		{
			// Reached when nothing is cached or the cache is stale: with the default timeout, a
			// config stored at time T is refetched once the clock reaches T + 1,800,000 ms.
			LogUtils.i(TAG, "Stored config info not present or expired, fetching fresh data");

			httpClient = new DefaultHttpClient();
			// The publisher id goes into the query string as it is, without URL encoding.
			String configUrl = URL + "?publisher=" + this.publisherId + "&ver=" + SDKVersionInfo.configVersion + "&ct=1";
			httpGet = new HttpGet(configUrl);

			try {
				// Blocking network call on the calling thread.
				httpResponse = httpClient.execute(httpGet);
				LogUtils.d(TAG, httpResponse.getStatusLine().toString());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						jsonString = convertStreamToString(instream);
						// Only a 200 response with a body overwrites the cache and resets the
						// timestamp. Any other status or an exception leaves jsonString at its
						// cached value, so that stale copy, or null, is parsed instead.
						SharedPreferences.Editor prefsEditor = adSwitchPrefs.edit();
						prefsEditor.putString(PREFS_STRING_CONFIG, jsonString);
						prefsEditor.putLong(PREFS_STRING_TIMESTAMP,
								System.currentTimeMillis());
						prefsEditor.commit();
					}
				} else {
					LogUtils.d(TAG, "Can not estabish connection to server, check the network please!");
				}
			} catch (ClientProtocolException e) {
				LogUtils.e(TAG,
						"Caught ClientProtocolException in fetchConfig()", e);
			} catch (IOException e) {
				LogUtils.e(TAG, "Caught IOException in fetchConfig()", e);
			} finally {
				// Runs on success and failure alike to release the connections; a new client is
				// built for each fetch.
				httpClient.getConnectionManager().shutdown();
			}
		} else {
			LogUtils.i(TAG, "Using stored config data");
		}

		// Runs on both paths, so the cached copy is parsed again on every call.
		parseConfigurationString(jsonString);
	}

	private void parseConfigurationString(String jsonString) {
		LogUtils.d(TAG, "Received jsonString: " + jsonString);
		JSONObject json;
		JSONArray adJson;
		try {
			json = new JSONObject(jsonString);
			if (json.opt("version") != null)
				VERSION = json.getString("version");
			// control is applied before the ad array is read, so its timeout takes effect even
			// when the ad array is missing. A missing ad array throws, marks the fetch as failed
			// and leaves the previous adList and totals in place.
			if (json.opt("control") != null)
				parseControlJson(json.getJSONObject("control"));
			adJson = json.getJSONArray("ad");
			parseAdJson(adJson);
		} catch (JSONException e) {
			LogUtils.e(TAG,
					"Unable to parse response from JSON. This may or may not be fatal.",
					e);
			fetchConfigSuccess = false;
		} catch (NullPointerException e) {
			// Unable to parse as a JSON, the string might be null
			LogUtils.e(TAG,
					"Unable to parse response from JSON. This may or may not be fatal.",
					e);
			fetchConfigSuccess = false;
		}
	}

	private void parseAdJson(JSONArray jsonArray) {
		// Built separately and swapped in at the end, so adList is never changed in place.
		List<RandomInterstitialAdBean> tmpAdList = new ArrayList<RandomInterstitialAdBean>();
		// Restart
		totalFullScreenWeight = 0;
		totalHalfScreenWeight = 0;
		try {
			int arrayLength = jsonArray.length();
			for (int i = 0; i < arrayLength; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// id and weight1 are required; a missing one throws and stops the loop, keeping
				// only the ads added before it.
				int id = jsonObject.getInt("id");
				// Weight of full screen ad
				int fullScreenWeight = 0;
				// Weight of half screen ad
				int halfScreenWeight = jsonObject.getInt("weight1");
				if (jsonObject.has("weight2")) { // This is a full screen ad
					fullScreenWeight = jsonObject.getInt("weight2");
				}
				// An entry with neither weight above zero is skipped. An entry is kept only if its
				// id is 1, 2 or 4, the matching class is on the classpath and appid is present.
				// Totals grow only for kept entries, so they always match tmpAdList.
				if (halfScreenWeight > 0 || fullScreenWeight > 0) {
					RandomInterstitialAdBean ad = new RandomInterstitialAdBean();
					ad.setId(id);
					ad.setFullScreenWeight(fullScreenWeight);
					ad.setHalfScreenWeight(halfScreenWeight);
					ad.setPublisherId(publisherId);
					switch (ad.getId()) {
					case 1:
						if (ADSDK.checkClassExist(ADSDK.BD_INTERSTITIAL)) {
							if (jsonObject.opt("appid") != null) {
								ad.setKey(jsonObject.getString("appid"));
								// An empty appid drops the entry; chargeid is optional.
								if (!TextUtils.isEmpty(ad.getKey())) {
									if (jsonObject.opt("chargeid") != null) {
										ad.setKey2(jsonObject
												.getString("chargeid"));
									}
									totalHalfScreenWeight += halfScreenWeight;
									totalFullScreenWeight += fullScreenWeight;
									tmpAdList.add(ad);
								}
							}
						}else{
							LogUtils.e(TAG,
									"Some jar file is lost, check the classpath please!");
						}
						break;
					case 2:
						if (ADSDK.checkClassExist(ADSDK.GDT_INTERSTITIAL)) {
							if (jsonObject.opt("appid") != null) {
								ad.setKey(jsonObject.getString("appid"));
								if (!TextUtils.isEmpty(ad.getKey())) {
									if (jsonObject.opt("chargeid") != null) {
										ad.setKey2(jsonObject
												.getString("chargeid"));
									}
									if (jsonObject.opt("chargeid2") != null) {
										ad.setKey3(jsonObject
												.getString("chargeid2")); // Placement
																			// ID
																			// for
																			// full
																			// screen
																			// ad
									}
									totalHalfScreenWeight += halfScreenWeight;
									totalFullScreenWeight += fullScreenWeight;
									tmpAdList.add(ad);
								}
							}
						}else{
							LogUtils.e(TAG,
									"Some jar file is lost, please check the classpath!");
						}
						break;
					case 4:
						if (ADSDK.checkClassExist(ADSDK.M360_INTERSTITIAL)) {
							if(jsonObject.opt("appid") != null){// Publisher ID
								ad.setKey(jsonObject.getString("appid"));
								// Unlike ids 1 and 2, this case requires chargeid and chargeid2
								// and accepts an empty appid. A missing key throws and ends
								// parsing of the remaining entries.
								ad.setKey2(jsonObject.getString("chargeid"));// Slot
																				// ID
								ad.setKey3(jsonObject.getString("chargeid2"));// Slot
																				// ID
																				// for
																				// full
																				// screen
																				// ad.
								totalHalfScreenWeight += halfScreenWeight;
								totalFullScreenWeight += fullScreenWeight;
								tmpAdList.add(ad);
							}
						}else{
							LogUtils.e(TAG,
									"Some jar file is lost, please check the classpath!");
						}
						break;

					default:
						break;
					}
				}
			}
		} catch (JSONException e) {
			LogUtils.e(
					TAG,
					"JSONException in parsing ad JSON. This may or may not be fatal.",
					e);
		}
		// Set even after a JSONException partway through the array, so success means the ad array
		// was present, not that every entry was valid.
		fetchConfigSuccess = true;
		adList = tmpAdList;
	}

	private void parseControlJson(JSONObject controlJson) {
		try {
			// Converts minutes to milliseconds: a configExpireMinutes of 10 gives 600,000 ms. A
			// missing key leaves the current timeout unchanged.
			setConfigExpireTimeout(controlJson.getLong("configExpireMinutes") * 60 * 1000);
		} catch (JSONException e) {
			LogUtils.e(
					TAG,
					"JSONException in parsing control JSON. This may or may not be fatal.",
					e);
		}
	}

	// Convert the content in remote server to a json String
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, which JSON parsing ignores.
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			LogUtils.e(TAG, "Caught IOException in convertStreamToString()", e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				LogUtils.e(TAG, "Caught IOException in convertStreamToString()",
						e);
				// A failed close also returns null, which discards any text already read.
				return null;
			}
		}
		return sb.toString();
	}

	public RandomInterstitialAdBean getRandomHalfScreenInterstitialAdBean() {
		RandomInterstitialAdBean target = null;
		// dart falls in [0, total). Example: half weights 3, 0, 7 give a total of 10; a dart of 5
		// sees running sums 3, 3, 10 and picks the third ad, while a dart of 2.5 picks the first.
		double dart = random.nextDouble() * totalHalfScreenWeight;
		LogUtils.d(TAG, "Dart is <" + dart + "> of <" + totalHalfScreenWeight
				+ ">");
		double bottom = 0;
		// Falls back to the last ad if the dart is never reached
		for (RandomInterstitialAdBean ad : adList) {
			target = ad;
			bottom += ad.getHalfScreenWeight();
			// Because of >=, a dart of 0, which is the only possible value when the total is 0,
			// returns the first ad even if its half weight is 0. An empty list returns null.
			if (bottom >= dart) {
				break;
			}
		}
		if (LogUtils.isDebug() && target != null) {
			LogUtils.d(TAG, target.getId() + " provide service, and weight is "
					+ target.getHalfScreenWeight());
		}
		return target;
	}
	
	public RandomInterstitialAdBean getRandomFullScreenInterstitialAdBean(){
		Random random = new Random();
		// The strict > in the loop means a zero-weight ad is never returned. Example: full weights
		// 0, 4, 6 and a dart of 3.9 give sums 0 and 4, so the second ad is picked. When the total
		// is 0, no sum exceeds 0 and null is returned.
		double dart = random.nextDouble()*totalFullScreenWeight;
		double weight = 0;
		int size = adList.size();
		if (0 == size) {
			return null;
		}else {
			for (int i = 0; i < size; i++) {
				RandomInterstitialAdBean bean = adList.get(i);
				weight += bean.getFullScreenWeight();
				if (weight > dart) {
					return bean;
				}
			}
			return null;
		}
	}
	
	public static String getVersion() {
		return VERSION;
	}
}
