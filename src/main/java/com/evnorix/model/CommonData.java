/*
 * Holds one tile of a cluster's member grid. fromJson fills a member tile from one member object
 * of the cluster_info answer. A tile built any other way starts with empty strings and offline,
 * and its imgFlag is set through the setter. Every setter changes a tile in place.
 */
package com.evnorix.model;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * One tile of a cluster's member grid: a member (mobile is the accid; master "0" marks the room master,
 * priority "0" an admin) or, by imgFlag "0" / "1", the add / remove tile.
 */
public class CommonData implements Serializable {
    private String mobile = "";
    private String userName = "";
    private String userHead = "";
    private String priority = "";
    private String master = "";
    /**
     * fromJson never sets this, so a member tile keeps "" and can't be taken for the add ("0") or
     * remove ("1") tile.
     */
    private String imgFlag = "";
    private boolean isOnline;
    private String talkbackStatus = "";

    /** A member from the backend's cluster_info answer. */
    public static CommonData fromJson(JSONObject o) {
        CommonData d = new CommonData();
        // optString gives "" for a missing key, so every String field stays non-null, just as the
        // "" defaults keep it for a tile made empty.
        d.mobile = o.optString("mobile");
        d.userName = o.optString("userName");
        d.userHead = o.optString("userHead");
        d.priority = o.optString("priority");
        d.master = o.optString("master");
        // Only the text "1" counts as online, and a number 1 also passes because optString turns
        // it into "1". "0", a missing key or any other value leaves the tile offline.
        d.isOnline = "1".equals(o.optString("online"));
        d.talkbackStatus = o.optString("talkbackStatus");
        return d;
    }

    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserHead() { return userHead; }
    public void setUserHead(String userHead) { this.userHead = userHead; }
    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }
    public String getMaster() { return master; }
    public void setMaster(String master) { this.master = master; }
    public String getImgFlag() { return imgFlag; }
    public void setImgFlag(String imgFlag) { this.imgFlag = imgFlag; }
    public boolean isOnline() { return isOnline; }
    public void setOnline(boolean online) { isOnline = online; }
    public String getTalkbackStatus() { return talkbackStatus; }
    public void setTalkbackStatus(String talkbackStatus) { this.talkbackStatus = talkbackStatus; }
}
