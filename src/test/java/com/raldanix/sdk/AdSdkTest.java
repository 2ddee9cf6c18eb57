/*
 * Robolectric tests of the ad SDK against StubServer. They cover startup and config fetch,
 * weighted ration picks and the exclusion of a failed ration, rotation through NativeInit,
 * impression and click recording, stat retry, interstitial config and the crash handler.
 * Assertions read the server's request log through sent and count, and SDK state through
 * package-visible fields such as rationList and ADSDK.mApplicationContext. setUp hands the test
 * application to SDKManager and SDKUtil before each test.
 */
package com.raldanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.baidu.mobad.feeds.FeedsNetwork;
import com.dordetra.TestUtil;
import com.dordetra.manager.OwnNativeAdManager;
import com.dordetra.stub.StubServer;
import com.raldanix.sdk.Bean.AdsStat;
import com.raldanix.sdk.Bean.Novel;
import com.raldanix.sdk.Bean.Ration;
import com.raldanix.sdk.Native.YQNativeAdInfo;
import com.raldanix.sdk.Utils.Logger;
import com.raldanix.sdk.Utils.SDKExceptionHandler;
import com.raldanix.sdk.Utils.SDKUtil;
import com.raldanix.sdk.Utils.SystemFacade;
import com.raldanix.sdk.adapter.NativeAdapter;
import com.raldanix.sdk.stat.StatImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
        app = RuntimeEnvironment.getApplication();
        SDKManager.initialize(app);
        SDKUtil.setContext(app);
    }

    /** Whether the stand-in server got a request that starts with prefix and holds every part. */
    private static boolean sent(String prefix, String... parts) {
        return count(prefix, parts) > 0;
    }

    /**
     * Copies the log into a new list first, so the stream iterates a snapshot taken at call time
     * while background calls may still append.
     */
    private static long count(String prefix, String... parts) {
        return new ArrayList<String>(StubServer.requests()).stream()
                .filter(r -> r.startsWith(prefix) && Arrays.stream(parts).allMatch(r::contains)).count();
    }

    /**
     * Builds a NativeInit over a fresh activity; the listener appends either the ad list or the
     * no-ad message to heard, so the first entry tells which outcome happened.
     */
    private NativeInit nativeInit(final List<Object> heard) {
        NativeInit init = new NativeInit(Robolectric.buildActivity(Activity.class).setup().get());
        init.setAdListener(new AdListener() {
            @Override
            public void onNativeADLoaded(List<YQNativeAdInfo> nativeADs) {
                heard.add(nativeADs);
            }

            @Override
            public void onNoNativeAD(String msg) {
                heard.add(msg);
            }
        });
        return init;
    }

    @Test
    public void readerStartsSdkAndHandsReadingRationToNetwork() throws Exception {
        // A reader opened by an earlier test in this sandbox may have made the singleton already.
        Field instance = OwnNativeAdManager.class.getDeclaredField("instance");
        // Clearing the private static instance makes getInstance run its startup again; nulling
        // mApplicationContext lets assertSame prove the context was set anew.
        instance.setAccessible(true);
        instance.set(null, null);
        ADSDK.mApplicationContext = null;

        OwnNativeAdManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get());

        assertSame(app, ADSDK.getContext());
        assertTrue(TestUtil.waitFor(() -> sent("GET /configure/init.m?packageName=com.dordetra"), 5000));
        // A rotation before the config arrived finds no ration and is tried again a minute later.
        assertTrue(TestUtil.waitFor(() -> {
            // Each poll moves the main-looper clock 61 s so the minute-later retry can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            return sent("GET /analysis/request.m", "markId=5-1");
        }, 5000));
    }

    @Test
    public void weightedPickFollowsConfigWeights() throws Exception {
        RationManager manager = new RationManager(new WeakReference<Application>(app));
        // Loads the config; rationList then holds its rations in config order, which the weight
        // bands below rely on.
        manager.getConfig();
        assertNotNull(manager.getRation("5-1"));
        // The 4000 draws below are compared per ration with a tolerance of 0.04.
        List<Ration> rations = new ArrayList<Ration>(manager.rationList);

        Map<Ration, Integer> picks = new HashMap<Ration, Integer>();
        int n = 4000;
        for (int i = 0; i < n; i++) {
            picks.merge(manager.getRation("5-1"), 1, Integer::sum);
        }
        // Drawn against 100: each takes its weight; the last also takes what the weights leave.
        double before = 0;
        for (int i = 0; i < rations.size(); i++) {
            double upTo = i == rations.size() - 1 ? 100 : Math.min(100, before + rations.get(i).getWeight());
            assertEquals((upTo - before) / 100, picks.getOrDefault(rations.get(i), 0) / (double) n, 0.04);
            before = upTo;
        }
    }

    private Object rotateWithStoredConfig(String rts) throws Exception {
        // commit writes the stored config with a fresh timestamp before NativeInit reads it.
        app.getSharedPreferences("sdk_config", 0).edit()
                .putString("config", "{\"code\":0,\"rts\":[" + rts + "]}")
                .putLong("timestamp", System.currentTimeMillis()).commit();
        List<Object> heard = new ArrayList<Object>();
        final NativeInit init = nativeInit(heard);
        // The ration must be available before loadAd, or the rotation would find none.
        assertTrue(TestUtil.waitFor(() -> init.rationManager.getRation("5-1") != null, 5000));
        init.loadAd(2, NativeInit.CustomPositionName.READING_POSITION);
        // Each step is a task on the main looper; retrying the same failing ration would never end.
        for (int i = 0; i < 20 && heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(heard.isEmpty());
        return heard.get(0);
    }

    @Test
    public void failingRationIsExcludedAndNextTried() throws Exception {
        // The first ration takes all the weight but fails to load; the second has weight 0 and is
        // reached only as the replacement for the excluded pick.
        String noNetwork = "{\"markId\":\"5-1\",\"id\":1,\"positionId\":\"p10\",\"platformId\":10,\"weight\":100,\"platformAppId\":\"a\"}";
        String gdt = "{\"markId\":\"5-1\",\"id\":2,\"positionId\":\"p4\",\"platformId\":4,\"weight\":0,\"platformAppId\":\"a\"}";

        List<?> ads = (List<?>) rotateWithStoredConfig(noNetwork + "," + gdt);
        // Both ads come from the second ration after the first failed.
        assertEquals(2, ads.size());
        // With only the failing ration, exclusion leaves nothing and the listener receives this
        // message.
        assertEquals(" get ration null!", rotateWithStoredConfig(noNetwork));
    }

    @Test
    public void excludedRationIsLeftOutOfThatPickOnly() throws Exception {
        app.getSharedPreferences("sdk_config", 0).edit()
                .putString("config", "{\"code\":0,\"rts\":[{\"markId\":\"5-1\",\"id\":1,\"weight\":100},"
                        + "{\"markId\":\"5-1\",\"id\":2,\"weight\":0}]}")
                .putLong("timestamp", System.currentTimeMillis()).commit();
        RationManager manager = new RationManager(new WeakReference<Application>(app));
        manager.getConfig();

        Ration failed = manager.getRation("5-1");
        assertEquals(1, failed.getId());
        // getRationExclude picks among the other rations, so id 2 is returned despite its weight
        // of 0.
        assertEquals(2, manager.getRationExclude(failed).getId());
        // The next rotation draws from both again: ration 1 takes all the weight.
        assertSame(failed, manager.getRation("5-1"));
    }

    @Test
    public void showAndClickAreRecordedAndPosted() throws Exception {
        List<Object> heard = new ArrayList<Object>();
        NativeInit init = nativeInit(heard);
        init.setCount(1);
        Ration ration = new Ration();
        ration.setPlatformId(ADSDK.PLATFORM_ID_BAIDU);
        ration.setPlatformAppId("app");
        ration.setPositionId("p2");
        // The Baidu ration's ads reach heard before handle returns, since heard.get(0) is read
        // right after.
        NativeAdapter.handle(init, ration, true);
        YQNativeAdInfo ad = (YQNativeAdInfo) ((List<?>) heard.get(0)).get(0);
        Novel novel = new Novel();
        novel.novelId = "book1";
        // FeedsNetwork.recorded is a static list, cleared so only this test's calls are compared.
        FeedsNetwork.recorded.clear();

        View view = new View(app);
        ad.showedDefaultAD(view, "u1", novel, NativeInit.ad_position[1]);
        ad.clickedDefaultAD(view, "u1", novel, NativeInit.ad_position[1]);

        assertEquals(Arrays.asList("impression:p2-0", "click:p2-0"), FeedsNetwork.recorded);
        assertTrue(ad.getAdvertisement().isShowed && ad.getAdvertisement().isClicked);
        String path = "POST /log/analysis/ad/novel/counter/event ";
        // The show and click posts both carry novelId, read=1 and show=1, so exactly two match;
        // click=0 or 1 tells them apart.
        assertTrue(TestUtil.waitFor(() -> count(path, "novelId=book1", "read=1", "show=1") == 2, 5000));
        assertTrue(sent(path, "adId=p2-0", "click=0") && sent(path, "adId=p2-0", "click=1"));
    }

    @Test
    public void statRequestCarriesRationValuesAndIsRetried() throws Exception {
        AdsStat stat = new AdsStat();
        stat.id = 7;
        stat.positionId = "p2";
        stat.platformId = 2;
        stat.markId = "5-1";
        // The server is down for the first try, and the 300 ms sleep lets that try fail before the
        // restart.
        StubServer.stop();
        new StatImpl().onClickAds(stat, "readingend");
        Thread.sleep(300);
        StubServer.start();

        // The first try finds no server; StatTask tries again a second later.
        assertTrue(TestUtil.waitFor(() -> sent("GET /analysis/click.m?uuid=" + SDKUtil.getCookieReplStr(),
                "&id=7&positionId=p2&appPosition=readingend&platformId=2&configVersion=", "&flag=0&markId=5-1"), 5000));
    }

    @Test
    public void interstitialConfigIsKeptAndPicksOnlyNetworksInTheApp() throws Exception {
        RandomInterstitialAdManager manager = RandomInterstitialAdManager.getInstance(app, "pub1");
        manager.fetchConfig();

        assertTrue(sent("GET /adloopconfig?publisher=pub1&ver="));
        // The fetched config is kept in preferences named after the publisher.
        assertNotNull(app.getSharedPreferences("pub1", 0).getString("config", null));
        assertTrue(manager.isFetchConfigSuccess());
        // Only networks whose classes are in the app take part: network 2 (stubs/sdk/com/qq/e/ads).
        assertEquals(2, manager.getRandomHalfScreenInterstitialAdBean().getId());
    }

    /**
     * Builds an exception whose only stack frame names className; the two crashes below differ
     * only in that class and in the message.
     */
    private static RuntimeException crash(String className, String message) {
        RuntimeException e = new RuntimeException(message);
        e.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "run", "X.java", 1)});
        return e;
    }

    @Test
    public void crashIsLoggedDumpedReportedAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before init, so the SDK handler finds it as the previous handler and hands
        // each crash on to it, recorded in handedOn.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        // Debug logging on so the crash is logged under tag "dy".
        Logger.DEBUG_D = true;
        try {
            SDKExceptionHandler.init();
            RuntimeException appCrash = crash("com.dordetra.ui.activity.ReadingActivity", "appCrash42");
            RuntimeException sdkCrash = crash("com.raldanix.sdk.NativeInit", "sdkCrash42");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), appCrash);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), sdkCrash);

            assertEquals(Arrays.asList(appCrash, sdkCrash), handedOn);
            assertTrue(ShadowLog.getLogsForTag("dy").stream().anyMatch(l -> l.throwable == sdkCrash));
            String dumped = "";
            // Joins every dump file in the exception cache dir so the message can be searched.
            for (File dump : SystemFacade.getExternalCacheDir(app, "exception").listFiles()) {
                dumped += new String(Files.readAllBytes(dump.toPath()));
            }
            assertTrue(dumped.contains("sdkCrash42"));
            assertTrue(TestUtil.waitFor(() -> sent("POST /applog/error.m", "sdkCrash42"), 5000));
            // Only the SDK's crash is posted to the server.
            assertFalse(sent("POST /applog/error.m", "appCrash42"));
        } finally {
            // Static state is restored so later tests see the normal logger and handler.
            Logger.DEBUG_D = false;
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
