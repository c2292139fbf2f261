// Stands in for OkGo's StringCallback (com.lzy.okgo.callback.StringCallback): the body as a String.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

public abstract class StringCallback implements Callback<String> {
    @Override
    public void onStart(PostRequest<String> request) { }

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        okhttp3.ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }

    @Override
    public void onError(Response<String> response) {
        OkLogger.printStackTrace(response.getException());
    }

    @Override
    public void onFinish() { }
}
