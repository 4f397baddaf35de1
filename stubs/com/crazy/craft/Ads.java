// Stand-in for the ad service's front, which is not part of this code: it logs the ad it would
// show and reports every reward video as watched. isHardcore() reads the system property ads.hardcore.
package com.crazy.craft;

import android.util.Log;

import com.cocos.game.AdHelper;

public class Ads {
    private static final String TAG = "Ads";

    public static void showRewardVideo(String key, AdHelper.AdListener listener) {
        Log.i(TAG, "showRewardVideo " + key);
        if (listener != null) {
            listener.onVideoSuccess(key);
        }
    }

    public static void showInterstitial(String key) {
        Log.i(TAG, "showInterstitial " + key);
    }

    public static boolean isHardcore() {
        return Boolean.getBoolean("ads.hardcore");
    }
}
