/*
 * Drives native ad display for one activity. The constructor keeps the activity weakly, creates a
 * RationManager and has the shared single-thread scheduler fetch config. loadAd stores the count
 * and position and messages the handler, which posts a rotation task; when online, that task asks
 * the RationManager for a ration for the current position and posts a task that hands it to
 * NativeAdapter. A missing ration retries a minute later, and an adapter failure switches to
 * another ration or tells the AdListener there is no ad. Posted tasks hold this object weakly, so
 * queued work does not keep it alive.
 */
package com.raldanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.raldanix.sdk.Bean.Ration;
import com.raldanix.sdk.Utils.ExceptionTracker;
import com.raldanix.sdk.Utils.LogUtils;
import com.raldanix.sdk.Utils.SDKExceptionHandler;
import com.raldanix.sdk.Utils.SDKUtil;
import com.raldanix.sdk.adapter.NativeAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Display benefit ad interface
 * 
 */
public class NativeInit {

	// 自定义的广告位
	public enum CustomPositionName {
	 
		/**
		 * Each position's toString is the code passed to RationManager.getRation, e.g.
		 * READING_POSITION gives "5-1".
		 */
		SHELF_POSITION /*书架广告位*/ {
			public String toString() {
				return "1-1";
			}
		},

		CHANGE_SOURCE_POSITION /*换源弹窗广告位*/ {
			public String toString() {
				return "2-1";
			}
		},

		REST_POSITION /*息屏广告位*/ {
			public String toString() {
				return "3-1";
			}
		},

		COVER_POSITION /* 封面广告位*/ {
			public String toString() {
				return "4-1";
			}
		},

		READING_POSITION /*正文开头广告位*/ {
			public String toString() {
				return "5-1";
			}
		},

		SEARCH_POSITION /*搜索广告位*/ {
			public String toString() {
				return "6-1";
			}
		},

		COMMON_POSITION /*公共资源位*/ {
			public String toString() {
				return "7-1";
			}
		},

		READING_MIDDLE_POSITION /*正文中间广告位*/ {
			public String toString() {
				return "8-1";
			}
		},
		
		BOOK_END_POSITION  /*书末资源位*/  {
			public String toString() {
				return "9-1";
			}
		}
	};

	private static final String TAG = "NativeInit";
	/**
	 * Static, so the latest loadAd on any instance sets the position every later rotation uses.
	 */
	public static CustomPositionName currentPositionName = CustomPositionName.SHELF_POSITION;
	/**
	 * The only message code the handler acts on.
	 */
	private final static int MESSAGE_PLATFORM = 0x100;

	private volatile boolean isScheduled = false;
	private volatile boolean initDone = false;
	private AdListener adListener;
	private int count = 20;

	// 自定义的广告位
	public static String[] ad_position = { "shelf", "readingend", "readingspace", "rest", "bookEnd"};

	public static String[] appPositions = { "shelf", "hotlist", "sort",
			"search", "readingend", "readingspace", "rest", "changesource",
			"catalog", "download", "cover", "ranking", "bookEnd"};

	/**
	 * Maps platform id to the number of times it was handled; updated only by statInfo in develop
	 * mode.
	 */
	private HashMap<Integer, Integer> displayCounts = new HashMap<Integer, Integer>();

	// 开一个定时
	public static final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(
			1, new RejectedExecutionHandler() {
				// A rejected task is only logged and never runs.
				@Override
				public void rejectedExecution(Runnable r,
						ThreadPoolExecutor executor) {
					LogUtils.d(TAG, "scheduler rejected runable:" + r.toString());
				}
			});

	// 广告管理类
	public RationManager rationManager;

	// 当前及下一个广告配置
	public volatile Ration activeRation;
	public volatile Ration nextRation;

	/**
	 * Held weakly so this object does not keep the activity alive; getRationManager returns null
	 * once it is collected.
	 */
	public WeakReference<Activity> activityReference;

	// 设置广告回调状态
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	// 得到广告状态回调
	public AdListener getAdListener() {
		return adListener;
	}

	// 轮询 数量
	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Creates a new instance bound to the given activity.
	 * 
	 * @param activity
	 */
	public NativeInit(Activity activity) {
		init(activity);
	}

	private void init(Activity activity) {

		SDKExceptionHandler.init();

		// With a null activity only a log is written: no manager is created and no config fetch is
		// scheduled.
		if (activity != null && activity instanceof Activity) {

			activityReference = new WeakReference<Activity>(activity);

			WeakReference<Application> reference = new WeakReference<Application>(
					activity.getApplication());
			this.rationManager = new RationManager(reference);

			// Set only when empty, so the first activity seen keeps it.
			if (SDKUtil.getContext() == null) {
				SDKUtil.setContext(activity);
			}

			// schedule init advert
			scheduler.schedule(new InitRunnable(this), 0, TimeUnit.SECONDS);
		} else {
			LogUtils.i(TAG, "NativeInit must init with an Activity!");
		}

		return;
	}

	private RationManager getRationManager() {
		// Recreates the manager lazily from the activity's application.
		if (rationManager == null) {
			Activity activity = activityReference.get();
			if (activity == null) {
				return null;
			}
			this.rationManager = new RationManager(new WeakReference<Application>(activity.getApplication()));
		}

		return rationManager;
	}

	/**
	 * 请求次数，以及广告位置(loadAd) 的设置
	 * 
	 * @param count
	 * @param positionName
	 */
	public void loadAd(int count, CustomPositionName positionName) {

		this.setCount(count);
		currentPositionName = positionName;
		// Rotation happens on the handler's thread, not the caller's; each loadAd call queues its
		// own rotation.
		this.handler.obtainMessage(MESSAGE_PLATFORM).sendToTarget();
	}

	/**
	 * 设置轮询的时间间隔
	 */
	public void rotateThreadedDelayed() {
		// Removing pending messages first keeps at most one delayed rotation queued; the delay is
		// 60000 ms, one minute.
		handler.removeMessages(MESSAGE_PLATFORM);
		handler.sendEmptyMessageDelayed(MESSAGE_PLATFORM, 60000);
	}

	private static class InitRunnable implements Runnable {

		private WeakReference<NativeInit> nativeInitWeakReference;

		public InitRunnable(NativeInit nativeInit) {
			this.nativeInitWeakReference = new WeakReference<NativeInit>(nativeInit);
		}

		@Override
		public void run() {
			NativeInit nativeInit = nativeInitWeakReference.get();
			if (nativeInit != null ) {
				// Runs on the scheduler thread, so the config fetch stays off the handler's
				// thread.
				nativeInit.rationManager.getConfig();
			}
		}

	}

	private static class RotateAdRunnable implements Runnable {

		private WeakReference<NativeInit> initWeakReference;

		public RotateAdRunnable(NativeInit nativeInit) {
			this.initWeakReference = new WeakReference<NativeInit>(nativeInit);
		}

		@Override
		public void run() {
			NativeInit nativeInit = initWeakReference.get();
			if (nativeInit != null) {
				nativeInit.rotateAdvert();
			}

		}
	}

	/**
	 * new Handler() binds to the Looper of the constructing thread, so NativeInit must be created
	 * on a thread that has one; all rotation and handling tasks run there.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_PLATFORM) {
				// Posting a task rather than rotating inline lets work already queued on this
				// handler run first.
				this.post(new RotateAdRunnable(NativeInit.this));
			}
		}
	};

	private void rotateAdvert() {
		// When offline nothing is fetched and no retry is queued; rotation resumes only on the
		// next loadAd or delayed message.
		if (SDKUtil.isOnline()) {
			this.nextRation = rationManager.getRation(currentPositionName.toString());
			LogUtils.e(
					TAG,
					"Rotating ad by get ration id:"
							+ ((nextRation != null) ? nextRation.getId() : null)
							+ " platformId:"
							+ ((nextRation != null) ? nextRation
									.getPlatformId() : null));
			if (nextRation != null) {
				// Attaches the chosen ration to later exception reports.
				ExceptionTracker.setData(nextRation);
			}

			// true marks the regular path; excludeAdvert's fallbacks pass false.
			handler.post(new HandleAdRunnable(NativeInit.this, true));
		}
	}

	private static class HandleAdRunnable implements Runnable {

		private WeakReference<NativeInit> initWeakReference;

		private boolean normalInvoke;

		public HandleAdRunnable(NativeInit nativeInit, boolean normalInvoke) {
			this.initWeakReference = new WeakReference<NativeInit>(nativeInit);
			this.normalInvoke = normalInvoke;
		}

		@Override
		public void run() {
			NativeInit nativeInit = initWeakReference.get();
			if (nativeInit != null) {
				nativeInit.handleAd(normalInvoke);
			}
		}
	}

	private void handleAd(boolean normalInvoke) {
		// No ration for the position, so try again in one minute.
		if (this.nextRation == null) {
			LogUtils.e(TAG, "nextRation is null!");
			rotateThreadedDelayed();
		} else {
			try {
				LogUtils.i(TAG, "Hanlde ad to show.");
				NativeAdapter.handle(this, this.nextRation, normalInvoke);

				if (Constants.DEVELOP_MODE) {
					statInfo();
				}
			} catch (Throwable t) {
				LogUtils.e(TAG, "Caught an exception in adapter:", t);
				excludeAdvert(this.nextRation);
				ExceptionTracker.getInstance().sendException(t);
			}
		}
	}

	/** 此方法，兼容非正常流程的调用，例如不按loadAD请求的广告轮询 */
	private void excludeAdvert(Ration nextRation) {
		if (getRationManager() != null) {
			// The next ration becomes this.nextRation, which the posted task then handles.
			Ration otherRation = this.getRationManager().getRationExclude(nextRation);
			
			// No alternative is left, so the listener, if set, is told there is no ad.
			if (otherRation == null) {
				if (adListener != null)
					adListener.onNoNativeAD(" get ration null!");	// 没有广告回调
			} else {
				this.nextRation = otherRation;
				// If this ration also fails, handleAd calls excludeAdvert again with it, so
				// fallbacks continue until getRationExclude returns null.
				handler.post(new HandleAdRunnable(NativeInit.this, false));
			}
		}
	}

	private void statInfo() {
		boolean firstForPlatform = false;
		// Example: the first ration from platform 4 stores 1 and sets firstForPlatform; the next
		// one stores 2 and leaves it false.
		int platformId = nextRation.getPlatformId();
		if (displayCounts.containsKey(platformId)) {
			int value = displayCounts.get(platformId);
			displayCounts.put(platformId, value + 1);
		} else {
			firstForPlatform = true;
			displayCounts.put(platformId, 1);
		}
		// Every platform's count is logged on each call, alongside the flag for the current one.
		for (Map.Entry<Integer, Integer> entry : displayCounts.entrySet()) {
			int key = entry.getKey();
			int value = entry.getValue();
			LogUtils.e(LogUtils.SDK_LOG, " PlatformName:" + key + " value:"
					+ value + " boolean:" + firstForPlatform);
		}
	}
}
