// Stands in for OkGo (com.lzy.okgo, the HTTP library no registry serves): the members the app calls, handing
// each request on to OkHttp.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient client = new OkHttpClient();

    public static OkGo getInstance() { return INSTANCE; }

    public OkHttpClient getOkHttpClient() { return client; }

    public static <T> PostRequest<T> post(String url) { return new PostRequest<>(url); }
}
