/*
 * Builds the backend's endpoint URLs from one base address. Each URL is a getter, so it is
 * composed again on every read.
 */
package com.evnorix.share

/**
 * The app's backend endpoints. All are form-encoded POSTs answering {"msgcode", "msg", "object"}; the
 * caller is known by its "token" header. [baseUrl] (ending in "/") defaults to this machine, or the
 * system property freedconn.server.
 */
object BaseHttp {
    @JvmStatic
    var baseUrl: String = System.getProperty("freedconn.server", "http://127.0.0.1:8686/")

    /** Member head images: baseImg + userHead. */
    val baseImg get() = baseUrl + "img/"

    /** clusterId: the cluster's name, room master, mode and members. */
    val cluster_info get() = baseUrl + "cluster_info"

    /** clusterId, status (0 none, 1 Intercom, 2 group), accid (the mode's master; the caller if absent). */
    val update_mode get() = baseUrl + "update_mode"

    /** clusterId, status ("0"/"1"): the caller's talkback status. */
    val update_talkback_status get() = baseUrl + "update_talkback_status"

    /** clusterId: turns the cluster's mode off. */
    val off_talkback_status get() = baseUrl + "off_talkback_status"

    /** Spends a tick of the caller's remaining time; "object" is what is left, "0" when none. */
    val update_residueTime get() = baseUrl + "update_residueTime"

    /** clusterId, name. */
    val update_name get() = baseUrl + "update_name"

    /** clusterId, mobile. */
    val add_member get() = baseUrl + "add_member"

    /** clusterId, mobile. */
    val del_member get() = baseUrl + "del_member"
}
