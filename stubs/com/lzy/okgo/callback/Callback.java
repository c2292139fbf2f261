// Stands in for OkGo's callback interface (com.lzy.okgo.callback.Callback). onStart runs on the caller's thread
// before the request; convertResponse on OkHttp's thread; onSuccess or onError, then onFinish, on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

public interface Callback<T> {
    void onStart(PostRequest<T> request);

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
