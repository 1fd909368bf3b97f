package sound

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

/** Plays one short raw sound (the new-order tone) on demand; release() frees it. */
class NotificationPlayer(context: Context, soundResId: Int) {
    private val soundPool = SoundPool.Builder().setMaxStreams(1).setAudioAttributes(
        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
    ).build()
    private val soundId = soundPool.load(context, soundResId, 1)

    fun play() {
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
    }

    fun release() {
        soundPool.release()
    }
}
