// Stand-in for the OkHttp 3 that the game engine ships under its own package name: hands on to okhttp3.
package org.cocos2dx.okhttp3;

import okhttp3.ResponseBody;

public class Response {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public int code() {
        return response.code();
    }

    /**
     * In this stub, body() returns okhttp3's own ResponseBody, unlike the engine's repackaged
     * library, which returns an org.cocos2dx.okhttp3.ResponseBody.
     */
    public ResponseBody body() {
        return response.body();
    }
}
