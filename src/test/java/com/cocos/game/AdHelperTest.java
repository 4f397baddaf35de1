/*
 * Tests how AdHelper.showAd routes each ad key, by reading the ads that the Ads stub logs under
 * the tag "Ads" and the callbacks that a listener records. Reward keys play a reward video, and
 * the stub reports it as watched at once. Interstitial keys report success at once and show their
 * ad one second later on the main looper. Unknown keys, and keys that are only played in hardcore
 * traffic, succeed with no ad. The properties ads.hardcore and jysdk.audit steer the Ads and JYSDK
 * stubs, and runMainLooper moves the main looper's clock forward so that delayed posts can be
 * timed to the millisecond.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    /**
     * Records the listener's callbacks in the order they arrive, as "success key" or "fail key",
     * so a test can check both which callbacks ran and how often.
     */
    private final List<String> heard = new ArrayList<>();
    private final AdHelper.AdListener listener = new AdHelper.AdListener() {
        @Override
        public void onVideoSuccess(String key) {
            heard.add("success " + key);
        }

        @Override
        public void onVideoFail(String key) {
            heard.add("fail " + key);
        }
    };

    // AdHelper fills its tables on its first showAd; each test makes that call anew.
    @Before
    public void reset() throws Exception {
        // Boolean.getBoolean reads an unset property as false, so each test starts with neither
        // hardcore traffic nor the audit period.
        System.clearProperty("ads.hardcore");
        System.clearProperty("jysdk.audit");
        // bInit is private and static, so it is reached through reflection, and set takes null
        // because a static field needs no instance.
        Field bInit = AdHelper.class.getDeclaredField("bInit");
        bInit.setAccessible(true);
        bInit.set(null, false);
    }

    /**
     * Returns the stub's log messages in order, one for each ad it was asked to show.
     */
    private static List<String> adsShown() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            shown.add(item.msg);
        }
        return shown;
    }

    private static void runMainLooper(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rewardKeyPlaysRewardVideoAndListenerHearsIt() {
        AdHelper.showAd("addGold", listener);
        // The reward video and its success are both seen without running the looper, so this path
        // is synchronous.
        assertEquals(Arrays.asList("showRewardVideo addGold"), adsShown());
        assertEquals(Arrays.asList("success addGold"), heard);
    }

    @Test
    public void interstitialKeySucceedsAtOnceAndShowsAfter1000ms() {
        AdHelper.showAd("turnOver", listener);
        assertEquals(Arrays.asList("success turnOver"), heard);
        // After 999 ms nothing has shown yet, and 1 ms more makes exactly 1000, which pins the
        // delay to a full second.
        runMainLooper(999);
        assertEquals(Collections.emptyList(), adsShown());
        runMainLooper(1);
        assertEquals(Arrays.asList("showInterstitial turnOver"), adsShown());
    }

    @Test
    public void emptyAndNullKeysPlayAsUnknown() {
        AdHelper.showAd("", listener);
        AdHelper.showAd(null, listener);
        // Both the empty key and the null key are passed on under the name "unknown".
        assertEquals(Arrays.asList("showRewardVideo unknown", "showRewardVideo unknown"), adsShown());
        assertEquals(Arrays.asList("success unknown", "success unknown"), heard);
    }

    @Test
    public void otherAndHardcoreKeysSucceedWithNoAd() {
        System.setProperty("ads.hardcore", "true"); // hardcore traffic alone is no audit
        AdHelper.showAd("noSuchKey", listener);
        AdHelper.showAd("gameMode1", listener);
        // A null listener must not throw, and it adds nothing to heard, so gameMode1 appears only
        // once below.
        AdHelper.showAd("gameMode1", null);
        runMainLooper(1000);
        assertEquals(Arrays.asList("success noSuchKey", "success gameMode1"), heard);
        assertEquals(Collections.emptyList(), adsShown());
    }

    @Test
    public void auditPlaysHardcoreKeysAndDropsInterstitials() {
        System.setProperty("ads.hardcore", "true");
        System.setProperty("jysdk.audit", "true");
        // During the audit, gameMode1 now plays a reward video, while turnOver still reports
        // success but its interstitial never shows, even after 1000 ms.
        AdHelper.showAd("gameMode1", listener);
        AdHelper.showAd("turnOver", listener);
        runMainLooper(1000);
        assertEquals(Arrays.asList("showRewardVideo gameMode1"), adsShown());
        assertEquals(Arrays.asList("success gameMode1", "success turnOver"), heard);
    }
}
