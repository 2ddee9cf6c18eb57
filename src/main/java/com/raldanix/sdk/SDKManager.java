/*
 * A static entry point that passes initialization and teardown to ADSDK, maps the debug switch
 * onto both logging classes, and uses reflection to toggle multi-process mode on an optional
 * ad-network class.
 */
package com.raldanix.sdk;

import android.content.Context;

import com.raldanix.sdk.Utils.LogUtils;
import com.raldanix.sdk.Utils.Logger;

import java.lang.reflect.Method;

public class SDKManager {
	
	public static void initialize(Context context,String channelId) {
		ADSDK.init(context,channelId);
	}
	
	public static void initialize(Context context) {
		ADSDK.init(context,"");
	}

	public static void setDebug(boolean debug) {
		Logger.setDebug(debug);
		if(debug)
			LogUtils.setTestLogLevel();
		else
			LogUtils.setLogLevelOff();
	}
	
	public static void destroy(){
		ADSDK.destroy();
	}
	
	/**
	 * Does nothing if the class or method is missing; any reflection failure is caught and
	 * printed.
	 */
	public static void setMultiProcess(boolean isMultiProcess){
		try {
			Class<?> clsMultiProcess = Class.forName("com.qq.e.ads.cfg.MultiProcessFlag");
			if(null != clsMultiProcess){
				Method setMultiProcess = clsMultiProcess.getMethod("setMultiProcess", boolean.class);
				if(setMultiProcess != null){
					setMultiProcess.invoke(null, isMultiProcess);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
