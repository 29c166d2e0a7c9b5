/*
 * Holds one lazily created ToneGenerator at volume 60 of 100 on the music stream; stop silences
 * the current prompt tone, and after release the next play creates a fresh generator.
 */
package music

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

/**
 * 进入房间时的提示音。没有音频文件，用系统音调发声
 */
object BgSoundPlayer {
    private var tone: ToneGenerator? = null

    @JvmStatic
    fun play(context: Context) {
        val generator = tone ?: ToneGenerator(AudioManager.STREAM_MUSIC, 60).also { tone = it }
        generator.startTone(ToneGenerator.TONE_PROP_PROMPT)
    }

    @JvmStatic
    fun stop() {
        tone?.stopTone()
    }

    @JvmStatic
    fun release() {
        tone?.release()
        tone = null
    }
}
