/*
 * Sends an ad request, keyed by a string, to a rewarded video, a delayed interstitial or an
 * immediate success callback. The first showAd call fills the key sets through init, and a check
 * there can move keys between the sets. Routing therefore depends on that one-time setup.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.crazy.craft.Ads;
import com.jygame.sdk.JYSDK;

import java.util.HashMap;
import java.util.Map;

public class AdHelper {

    /**
     * Makes sure showAd runs init only once; it is set before init runs.
     */
    private static boolean bInit = false;

    /**
     * These maps serve as sets: only the keys are looked up, and every value is an empty string.
     */
    private static Map<String, String> rewardVideoKeys = new HashMap<>();
    private static Map<String, String> interstitialKeys = new HashMap<>();
    private static Map<String, String> hardcoreKeys = new HashMap<>();

    public interface AdListener {
        void onVideoSuccess(String key);
        void onVideoFail(String key);
    }

    /**
     * The checks run in order. An empty or null key plays a rewarded video under the name
     * "unknown", and reward keys are tested before interstitial keys. A key in neither set, such
     * as "foo", gets onVideoSuccess at once and no ad is shown.
     */
    public static void showAd(String keyResult, AdListener aAdListener) {
        if (!bInit) {
            bInit = true;
            init();
        }
        if (TextUtils.isEmpty(keyResult)) {
            showRewardVideo("unknown", aAdListener);
        } else {
            if (rewardVideoKeys.containsKey(keyResult)) {
                showRewardVideo(keyResult, aAdListener);
                return;
            }
            if (interstitialKeys.containsKey(keyResult)) {
                showInterstitial(keyResult, aAdListener);
                return;
            }
            if (aAdListener != null) {
                aAdListener.onVideoSuccess(keyResult);
            }
        }
    }

    private static void showRewardVideo(String keyResult, AdListener aAdListener) {
        Ads.showRewardVideo(keyResult, aAdListener);
    }

    /**
     * The listener is told of success before the ad appears. The interstitial is then posted to
     * the main thread 1000 ms later, so the ad's outcome never reaches the listener.
     */
    private static void showInterstitial(final String keyResult, AdListener aAdListener) {
        if (aAdListener != null) {
            aAdListener.onVideoSuccess(keyResult);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Ads.showInterstitial(keyResult);
            }
        }, 1000);
    }

    private static boolean bFirstTime = true;
    private static void init() {
        String rewardVideoStr = "addGold,getPusion,getDuck,getUndercover,getInvisible,getForesee,getGas,getPointout,getTransposition,tryItem,failToTry,failToCard,getDoubleReward,openActor2";
        String[] rewardVideoAry = rewardVideoStr.split(",");
        String interstitialStr = "turnOver,gamePause,getAttack,clickDance";
        String[] interstitialAry = interstitialStr.split(",");
        String hardcoreStr = "addPower,gameMode1,gameMode2,gameMode3,gameMode4,gameMode5,openMap,openActor,changeShape,gameMode";
        String[] hardcoreAry = hardcoreStr.split(",");

        rewardVideoKeys = new HashMap<>();
        for (String rewardVideoName : rewardVideoAry) {
            rewardVideoKeys.put(rewardVideoName, "");
        }

        interstitialKeys = new HashMap<>();
        for (String interstitialName : interstitialAry) {
            interstitialKeys.put(interstitialName, "");
        }

        hardcoreKeys = new HashMap<>();
        for (String hardcoreName : hardcoreAry) {
            hardcoreKeys.put(hardcoreName, "");
        }

        // Hardcore keys are routed nowhere unless this branch runs, which makes them
        // rewarded-video keys. Clearing the interstitials sends keys such as "turnOver" to the
        // immediate-success branch of showAd.
        if (Ads.isHardcore() && JYSDK.isAudit()) {//条件： 硬核流量 && 在审核期
            rewardVideoKeys.putAll(hardcoreKeys);
            interstitialKeys.clear();
        }
    }
}
