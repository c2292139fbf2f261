/*
 * Ends the network chat when invoked, ignoring its Int argument. It sends control command 0x41 for
 * the chat id, and only after that succeeds does it hang up and clear chat state, subscriptions
 * and sound. It then unregisters the activity from the event bus and finishes it.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.TeamSoundPlayer
import com.evnorix.chatkit.sendControlCommand
import org.greenrobot.eventbus.EventBus

class FinishCommandAction(private val chatActivity: NetworkChatActivity) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        sendControlCommand(chatActivity.chatId, 0x41) {
            onSuccess {
                chatActivity.hangUp()
                chatActivity.setChatting(false)
                chatActivity.activeCallingNotifier(false)

                TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)

                chatActivity.mCompositeDisposable.clear()
                TeamSoundPlayer.instance().stop()
                EventBus.getDefault().unregister(chatActivity)
                // closes the activity through the base implementation, without sending the command again
                chatActivity.superFinish()
            }
        }
    }

}
