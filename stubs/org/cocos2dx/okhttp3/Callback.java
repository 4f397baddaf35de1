// Stand-in for the OkHttp 3 that the game engine ships under its own package name: hands on to okhttp3.
package org.cocos2dx.okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
