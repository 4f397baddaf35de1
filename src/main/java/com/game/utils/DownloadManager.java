/*
 * Downloads a URL to a file asynchronously with OkHttp and keeps the result in static state that
 * callers can poll. The two-argument download uses the built-in listener, which writes mState and
 * mProgress as callbacks arrive on OkHttp's worker thread; getDownloadState and getProgress read
 * those fields. The three-argument form takes any listener and only sets mState to downloading
 * itself. copyFile and ensureFileDirExist are standalone file helpers, and the download calls
 * ensureFileDirExist before it writes.
 */
package com.game.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.okhttp3.Call;
import org.cocos2dx.okhttp3.Callback;
import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;
import org.cocos2dx.okhttp3.Response;

public class DownloadManager {
    /**
     * Created on the first download call and reused by every later one.
     */
    private static OkHttpClient mHttpClient;
    private static String TAG = "DownloadManager";

    private static int mProgress;

    public static void download(String url, String savePath) {
        download(url, savePath, mListener);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_DOWNLOADSUCCESS = 2;

    /**
     * Failure codes are stored directly as the state: -1 means the request itself failed or the
     * server answered with an error status, -2 means reading the body or writing the file threw.
     */
    private static final int STATE_REQUESTFAIL = -1;
    private static final int STATE_SAVEFAIL = -2;

    /**
     * Starts at 0 (STATE_IDLE) until a download begins. After that it holds a STATE_ constant or,
     * through mListener.onFail, the negative error code itself.
     */
    private static int mState;

    public static int getDownloadState() {
        return  mState;
    }

    public static int getProgress() {
        return  mProgress;
    }
  
    public interface OnDonwloadListener {
        void onSuccess(String savePath);
        void onProgress(int progress);
        void onFail(int errorCode, String errorMsg) ;
    }

    /**
     * Turns callbacks into polled state. Each chunk keeps the state at downloading and stores the
     * percentage, success sets 2, and failure stores its error code (-1 or -2) directly as the
     * state.
     */
    private static final OnDonwloadListener mListener = new OnDonwloadListener() {
        @Override
        public void onSuccess(String savePath) {
            mState = STATE_DOWNLOADSUCCESS;
        }

        @Override
        public void onProgress(int progress) {
            mState = STATE_DOWNLOADING;
            mProgress = progress;
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            mState = errorCode;
            Log.i(TAG, "onFail = "+errorCode);
        }
    };

    public static void download(String url, final String savePath, final OnDonwloadListener listener) {
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient();
        }
        // Set synchronously before enqueue, so a poll right after this call already sees
        // downloading, even with a caller-supplied listener.
        mState =STATE_DOWNLOADING;
        final Request request = new Request.Builder().url(url).build();
        final Call call = mHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail(STATE_REQUESTFAIL, "onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                // A non-successful HTTP status is reported like a transport failure (-1). The body
                // is closed first because it will not be read.
                if (!response.isSuccessful()) {
                    response.body().close();
                    listener.onFail(STATE_REQUESTFAIL, "onResponse " + response.code());
                    return;
                }
                ensureFileDirExist(savePath);

                File file = new File(savePath);
                if (file.exists()) {
                    file.delete();
                }
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int progress = 0;
                    while ( ( len = is.read(buf) ) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // For example, 1024 of 4096 bytes gives 25. An unknown length (-1) stays at 0.
                        progress = total > 0 ? (int)(sum * 1.0f / total * 100) : 0;
                        listener.onProgress(progress);
                    }
                    fos.flush();
                    fos.close();
                    // Success is reported only after flush and close complete; if either throws,
                    // onFail(-2) is reported instead.
                    listener.onSuccess(savePath);
                } catch (Exception e) {
                    listener.onFail(STATE_SAVEFAIL, "onResponse Exception");
                } finally {
                    try {
                        if (is != null) {
                            is.close(); 
                        }
                        if (fos != null) {
                            fos.close();
                        }                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns false when src is missing or is not a regular file, or when any exception occurs.
     * Otherwise it deletes an existing destination, copies the content in 1024-byte chunks and
     * returns true.
     */
    public static boolean copyFile(String src, String des) {
        File oldfile = new File(src);
        if (!oldfile.exists() || !oldfile.isFile()) {
            return false;
        }
        
        File desfile = new File(des);
        if (desfile.exists()) {
            desfile.delete();
        }

        try (FileInputStream is = new FileInputStream(oldfile);
             FileOutputStream os = new FileOutputStream(desfile)) {
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Creates the parent directories of f only when neither f nor its parent already exists.
     */
    public static void ensureFileDirExist(String f) {
        File file = new File(f);
        if (file.exists()) {
            return;
        }
        File dir = file.getParentFile();
        if (dir.exists()) {
            return;
        }
        dir.mkdirs();
    }

}
