/*
 * Builds the ad request URL from a fixed endpoint, a version parameter, each stored setting as an
 * encoded key=value pair and a timestamp; settings accumulate in one map through addSetting or
 * addSettings and are read on every getRequestUrl call.
 */
package com.raldanix.sdk;

import com.raldanix.sdk.Bean.SDKVersionInfo;
import com.raldanix.sdk.Utils.ExceptionTracker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告网络请求设置
 */
public class ADNetworkSetting
{

	private static final String TAG = ADNetworkSetting.class.getSimpleName();
	private final static String BASE_PARAMS = "?ver=" + SDKVersionInfo.configVersion;

	public static final String BASE_URL = "http://adserver.example/";
	private final HashMap<String, String> settingMap = new HashMap<String, String>();

	/**
	 * 获取请求URL
	 * 
	 * @return
	 */
	public String getRequestUrl()
	{
		// Parts join in this order, ending with the current time in milliseconds, so successive
		// calls produce different URLs.
		return getBaseUrlString() + getBaseQueryString() + getQueryString() + "&t="
				+ System.currentTimeMillis();
	}

	/**
	 * 获取基础URL，实现时可以替换
	 * 
	 * @return
	 */
	private String getBaseUrlString()
	{
		return BASE_URL + "ad";
	}

	/**
	 * 获取基础查询字符串，实现时可以替换
	 * 
	 * @return
	 */
	private String getBaseQueryString()
	{
		return BASE_PARAMS;
	}

	/**
	 * 获取查询字符串
	 * 
	 * @return
	 */
	private String getQueryString()
	{
		StringBuilder qStr = new StringBuilder();

		// HashMap order is unspecified, so pairs may not appear in the order they were added.
		for (Map.Entry<String, String> entry : settingMap.entrySet())
		{
			String value = entry.getValue();

			if (value == null)
			{
				value = "";
			}
			try
			{
				// Only the value is encoded, a space becoming "+"; keys go in as given, and if
				// encoding throws, the finally block still appends the unencoded value.
				value = URLEncoder.encode(value, "UTF-8");
			}
			catch (Exception e)
			{
				ExceptionTracker.getInstance().sendException(e);
			}
			finally
			{
				qStr.append("&").append(entry.getKey()).append("=").append(value);
			}
		}

		return qStr.toString();
	}

	public void addSettings(Map<String, String> settings)
	{
		// Existing keys are overwritten; a null map throws NullPointerException.
		this.settingMap.putAll(settings);
	}

	public void addSetting(String key, String value)
	{
		this.settingMap.put(key, value);
	}

}
