// Stand-in for the NetEase IM SDK's NIMClient: hands out the services and keeps who is logged in.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public final class NIMClient {
    private static String account;

    private static final AuthService AUTH = new AuthService() {
        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            boolean ok = info != null && !isEmpty(info.getAccount()) && !isEmpty(info.getToken());
            if (ok) account = info.getAccount();
            // The outcome reaches the callback at once, inside setCallback and on the caller's
            // thread, whereas the SDK answers later on the main thread once its server replies.
            return callback -> {
                if (callback == null) return;
                if (ok) callback.onSuccess(info);
                else callback.onFailed(302);
            };
        }

        @Override
        public void logout() {
            account = null;
        }
    };

    private NIMClient() {
    }

    /** Only AuthService is served. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == AuthService.class) return (T) AUTH;
        // Any type but AuthService throws here, whereas the SDK's NIMClient hands out every
        // service it has.
        throw new IllegalArgumentException("no service " + type.getName());
    }

    /** The account of the last successful login, or null. */
    public static String getCurrentAccount() {
        return account;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
