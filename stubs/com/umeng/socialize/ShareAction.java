// Stands in for com.umeng.socialize.ShareAction (UMeng share SDK). share() hands the share on to
// Android's share intent: ACTION_SEND with the text, the card's title, description and url as
// EXTRA_TEXT, sent to the platform's app when it is installed, else through the chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import java.util.LinkedHashSet;
import java.util.Set;

public class ShareAction {
    private final Context context;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;

    /**
     * Takes any Context, whereas UMeng's constructor takes an Activity; a context that is not an
     * Activity gets FLAG_ACTIVITY_NEW_TASK when share() starts the intent.
     */
    public ShareAction(Context context) {
        this.context = context;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        Set<String> lines = new LinkedHashSet<>();
        for (String line : new String[]{text, web == null ? null : web.getTitle(),
                web == null ? null : web.getDescription(), web == null ? null : web.toUrl()}) {
            if (line != null && !line.isEmpty()) lines.add(line);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, String.join("\n", lines));
        if (web != null && web.getTitle() != null) send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        Intent intent = Intent.createChooser(send, null);
        if (platform != null && send.setPackage(platform.packageName)
                .resolveActivity(context.getPackageManager()) != null) {
            intent = send;
        } else {
            send.setPackage(null);
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
