/*
 * Drives AdHelper and DownloadManager by hand from JVM properties and prints what happens.
 * Pointing ShadowLog.stream at System.out sends every Android log line to the console, so the ads
 * the stub shows appear next to the callbacks. Running the main looper for a second lets delayed
 * interstitials fire before the download starts. The download runs off this thread, and its state
 * is polled until it leaves 1.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.utils.DownloadManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the game scripts' part: ad requests for the keys of -Dkeys, then a download of -Durl to
 * -Dsave, polled as the scripts poll it, and a copy of the saved file.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String keys = System.getProperty("keys");
        if (keys != null) {
            // The limit of -1 keeps trailing empty strings, so "a,," gives three keys, and the two
            // empty ones are played as "unknown".
            for (String key : keys.split(",", -1)) {
                AdHelper.showAd(key, new AdHelper.AdListener() {
                    @Override
                    public void onVideoSuccess(String key) {
                        System.out.println("onVideoSuccess " + key);
                    }

                    @Override
                    public void onVideoFail(String key) {
                        System.out.println("onVideoFail " + key);
                    }
                });
            }
        }
        // 1000 ms matches the delay before an interstitial shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        String url = System.getProperty("url");
        String save = System.getProperty("save");
        if (url != null && save != null) {
            DownloadManager.download(url, save);
            // State 1 means the download is still running; this loop has no cap, unlike the test's
            // poll.
            while (DownloadManager.getDownloadState() == 1) {
                Thread.sleep(10);
            }
            System.out.println("state " + DownloadManager.getDownloadState() + ", progress " + DownloadManager.getProgress());
            // The copy is written next to the saved file, under its name plus ".copy".
            System.out.println("copyFile " + DownloadManager.copyFile(save, save + ".copy"));
        }
    }
}
