package com.evnorix.freedconn

import com.evnorix.chatkit.createRoom

internal class LoginAgain3ErrorHandler(val outer: LoginAgain3Callback) : (Int) -> Unit {
    /**
     * Error codes other than 404 are dropped without any retry.
     */
    override fun invoke(code: Int) {
        // 404: the room does not exist yet, so create it
        if (code == 404)
            createRoom(outer.activity.roomName, "", LoginAgain3CreateRoomCallback(this))
    }
}
