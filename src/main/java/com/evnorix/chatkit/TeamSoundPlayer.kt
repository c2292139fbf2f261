/*
 * Plays a short beep on the voice-call stream through one shared instance. Both methods are
 * synchronized, so at most one ToneGenerator is held at a time.
 */
package com.evnorix.chatkit

import android.media.AudioManager
import android.media.ToneGenerator

/**
 * 功能: 播放 Team AVChat 的提示音（一声短音）
 */
class TeamSoundPlayer private constructor() {
    private var tone: ToneGenerator? = null

    /**
     * 播放提示音，先停掉还在响的
     */
    @Synchronized
    fun play() {
        stop()
        // The volume is 80 on ToneGenerator's 0 to 100 scale, and the beep lasts 300 milliseconds.
        tone = ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80).apply { startTone(ToneGenerator.TONE_PROP_BEEP, 300) }
    }

    /**
     * 停止并释放
     */
    @Synchronized
    fun stop() {
        tone?.run {
            stopTone()
            release()
        }
        tone = null
    }

    companion object {
        private val INSTANCE = TeamSoundPlayer()

        @JvmStatic
        fun instance() = INSTANCE
    }
}
