/*
 * Covers how AppActivity works out where an install came from and reports it. That means the A
 * check on the data extra, the channel read from the APK, the Play Store install referrer,
 * AppsFlyer conversion data and purchases, and Adjust events. These values live in static fields
 * that outlast a launch, so freshProcess resets them before each test as a new process would.
 * Several tests launch more than once and change the environment in between, then compare the
 * outcomes.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.teen.patti.sovek.ok.StnActivity;

import org.cocos2dx.javascript.functions.JsFunction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The A check, the packaging channel, the install referrer, AppsFlyer and Adjust. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        StnActivity.notInA = 0;
        AppActivity.channelFBP = "";
        AppActivity.installChal = "";
        AppActivity.afinstallChal = "";
        // Clears the conversion data so an earlier test's AppsFlyer answer does not carry over.
        AppsFlyerLib.getInstance().setConversionData(null);
    }

    private static Bundle data(String value) {
        Bundle extras = new Bundle();
        extras.putString("data", value);
        return extras;
    }

    /**
     * Base64 of the UTF-8 bytes, used to build data extras in the shape the A check decodes.
     */
    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aCheckPassesOnlyOkWithTimeStr() {
        // Only a JSON object with status OK and a timeStr passes. A wrong status, a missing
        // timeStr or plain text all return false without throwing.
        assertTrue(AppActivity.getIsInA("{\"status\":\"OK\",\"timeStr\":\"1\"}"));
        assertFalse(AppActivity.getIsInA("{\"status\":\"NO\",\"timeStr\":\"1\"}"));
        assertFalse(AppActivity.getIsInA("{\"status\":\"OK\"}"));
        assertFalse(AppActivity.getIsInA("OK"));
    }

    @Test
    public void dataExtraLeavesNotInAOnlyWhenItPasses() throws Exception {
        // The extra is Base64 of a five-character prefix followed by the Base64 of the JSON. A
        // passing JSON leaves notInA at 0 and a failing one sets it to 1.
        AppStart.launch(data(encode("x1y2z" + encode("{\"status\":\"OK\",\"timeStr\":\"20261215\"}"))));
        assertEquals(0, StnActivity.notInA);
        AppStart.launch(data(encode("x1y2z" + encode("{\"status\":\"NO\",\"timeStr\":\"20261215\"}"))));
        assertEquals(1, StnActivity.notInA);
        // Reset by hand before each further case so that each case shows only its own result.
        StnActivity.notInA = 0;
        // Text that is not Base64 and a launch with no data extra both count as failing.
        AppStart.launch(data("%%%"));
        assertEquals(1, StnActivity.notInA);
        StnActivity.notInA = 0;
        AppStart.launch(new Bundle());
        assertEquals(1, StnActivity.notInA);
    }

    /** The packaging step: the installed APK carries the channel as META-INF/channel. */
    private void installApkWithChannel(String channel) throws Exception {
        File apk = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/channel"));
            zip.write(channel.getBytes(StandardCharsets.UTF_8));
        }
        // Pointing sourceDir at the new zip makes it the installed APK that the channel is read
        // from.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void channelFromTheApkIsTheGamesChannel() throws Exception {
        AppStart.launch(new Bundle());
        // With no channel packaged, the channel is the empty string, not null.
        assertEquals("", JsFunction.getChannelId());
        // The channel is read again on each launch, so the second launch sees the newly written
        // entry.
        installApkWithChannel("fb_spring");
        AppStart.launch(new Bundle());
        assertEquals("fb_spring", AppActivity.getFbcChannel());
        assertEquals("fb_spring", JsFunction.getChannelId());
    }

    @Test
    public void googleChannelTakesTheInstallReferrerFromThePlayStore() throws Exception {
        installApkWithChannel("gg_store");
        AppStart.launch(new Bundle());
        // With the gg_store channel but no referrer service installed, the referrer query gets no
        // answer and installChal stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AppActivity.installChal);

        // Registers a Play Store package and its referrer service under the bind action the
        // referrer client uses, so bindService can resolve it.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionCode = 80837300;
        ServiceInfo service = new ServiceInfo();
        service.packageName = playStore.packageName;
        service.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
        shadowOf(app.getPackageManager()).installPackage(playStore);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        ComponentName component = new ComponentName(service.packageName, service.name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // The binder stub answers the referrer request through c with a Bundle holding the four
        // keys read back below.
        shadowOf(app).setComponentNameAndServiceForBindService(component, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=spring");
                details.putLong("referrer_click_timestamp_seconds", 1765000000L);
                details.putLong("install_begin_timestamp_seconds", 1765000100L);
                details.putBoolean("google_play_instant", false);
                return details;
            }
        });
        AppStart.launch(new Bundle());
        // Idling lets the bind callback and the referrer result run. The timestamps appear as the
        // given seconds and the instant flag as false.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("referrerUrl:utm_source=spring|referrerClickTime:1765000000|appInstallTime:1765000100"
                + "|instantExperienceLaunched:false", AppActivity.installChal);
    }

    @Test
    public void appsFlyerAttributionAndPurchases() throws Exception {
        // A Non-organic answer leaves afinstallChal empty in this setup, while an Organic answer
        // is copied into it as given.
        AppsFlyerLib.getInstance().setConversionData(Collections.singletonMap("af_status", "Non-organic"));
        AppStart.launch(new Bundle());
        assertEquals("", AppActivity.afinstallChal);
        AppsFlyerLib.getInstance().setConversionData(Collections.singletonMap("af_status", "Organic"));
        AppStart.launch(new Bundle());
        assertEquals("Organic", AppActivity.afinstallChal);

        // Called by name through reflection, with the String parameter type given so that the
        // matching method is found.
        ReflectionHelpers.callStaticMethod(AppActivity.class, "appsflyerBuyItem",
                ReflectionHelpers.ClassParameter.from(String.class, "gold_100"));
        // The purchase reaches AppsFlyer as a purchase event with the item as content_id.
        AppStart.awaitLog("AppsFlyer", "logEvent purchase {content_id=gold_100}");

        // Clearing the log first makes the empty check below cover only this call. The next launch
        // reloads appsFlyerEnabled from settings.json, so the change does not outlast this test.
        ShadowLog.clear();
        StnActivity.appsFlyerEnabled = 0;
        Robolectric.buildActivity(AppActivity.class).setup();
        ReflectionHelpers.callStaticMethod(AppActivity.class, "appsflyerBuyItem",
                ReflectionHelpers.ClassParameter.from(String.class, "gold_100"));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
    }

    @Test
    public void adjustTracksKnownEventsWithRevenue() throws Exception {
        AppActivity activity = (AppActivity) AppStart.launch(new Bundle()).get();
        // Event names map to tokens from settings, as FP maps to the fp token. The price string is
        // parsed as a number, so 10 is reported as 10.0, and AdjustEvent sends no revenue.
        activity.AdjustBuyItem("{\"event\":\"FP\",\"price\":\"2.5\",\"currency\":\"USD\",\"orderId\":\"o-1\"}");
        AppStart.awaitLog(Adjust.TAG, "trackEvent token=fpToken1 revenue=2.5 currency=USD orderId=o-1");
        activity.AdjustBuyItem("{\"event\":\"VIP\",\"price\":\"10\",\"currency\":\"INR\",\"orderId\":\"o-2\"}");
        AppStart.awaitLog(Adjust.TAG, "trackEvent token=vipToken1 revenue=10.0 currency=INR orderId=o-2");
        activity.AdjustEvent("REG");
        AppStart.awaitLog(Adjust.TAG, "trackEvent token=regToken1 revenue=null");

        // Clearing the log makes the final empty check cover only the calls below.
        ShadowLog.clear();
        // An unknown event name and a missing event field are both dropped without a track call.
        activity.AdjustBuyItem("{\"event\":\"XX\",\"price\":\"1\",\"currency\":\"USD\",\"orderId\":\"o-3\"}");
        activity.AdjustBuyItem("{\"price\":\"1\",\"currency\":\"USD\",\"orderId\":\"o-4\"}");
        // AdjustInit does nothing with an empty app token or with adjustEnabled at 0. The token is
        // restored before the second call, so only the flag stops it there.
        StnActivity.adjustAppToken = "";
        activity.AdjustInit();
        StnActivity.adjustAppToken = "adjAppToken1";
        StnActivity.adjustEnabled = 0;
        activity.AdjustInit();
        assertTrue(ShadowLog.getLogsForTag(Adjust.TAG).isEmpty());
    }
}
