// Stands in for com.umeng.socialize.bean.SHARE_MEDIA (UMeng share SDK): the platform to share to,
// here with the Android package of its app.
package com.umeng.socialize.bean;

/**
 * Only WEIXIN exists here, whereas UMeng's enum lists many platforms; packageName is this stub's
 * own field.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
