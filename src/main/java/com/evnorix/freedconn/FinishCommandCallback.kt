/*
 * Takes an Int it ignores and sends control command 65 to the chat. All teardown runs only in that
 * command's success handler: hang up, clear the chatting and calling-notifier flags, disable Team
 * AVChat, clear the Rx subscriptions, stop the sound player and leave EventBus. If the command
 * never succeeds, the activity is not finished here.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.TeamSoundPlayer
import com.evnorix.chatkit.sendControlCommand
import org.greenrobot.eventbus.EventBus

// finishActivity 调用 Activity 父类的 finish
internal class FinishCommandCallback(private val activity: NetworkChatActivity,
                                    private val finishActivity: () -> Unit) : (Int) -> Unit {
        override fun invoke(view: Int) {
            sendControlCommand(activity.chatId, 65.toByte()) {
                onSuccess {
                        /**
                         * 结束 Team AVChat，释放资源
                         */
                        activity.hangUp()

                        activity.setChatting(false)
                        activity.activeCallingNotifier(false)

                        /**
                         * 调用结束Team AVChat函数
                         */
                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                        // Clearing the disposables stops pending timers, such as a tick-driven
                        // check, from touching the activity after it finishes.
                        activity.mCompositeDisposable.clear()
                        TeamSoundPlayer.instance().stop()

                        EventBus.getDefault().unregister(activity)

                        // Called last so that every release above is done before the activity
                        // closes.
                        finishActivity()
                }
            }
        }
    }
