/*
 * The system's SoundPool for the tests and the example, on Robolectric's shadow: each play gets a
 * new nonzero stream ID as on a device, and the plays, stops and release are recorded.
 */
package br.com.telronex.telronex

import android.content.Context
import android.media.SoundPool
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSoundPool

@Implements(SoundPool::class)
class RecordingSoundPool : ShadowSoundPool() {
    private val sampleResources = HashMap<Int, Int>()

    /** The raw resource of each started stream; stream IDs count from 1 in this order. */
    val played = mutableListOf<Int>()
    val stopped = mutableListOf<Int>()
    var released = false

    @Implementation
    override fun load(context: Context, resId: Int, priority: Int) =
        super.load(context, resId, priority).also { sampleResources[it] = resId }

    @Implementation
    override fun _play(soundID: Int, leftVolume: Float, rightVolume: Float, priority: Int, loop: Int, rate: Float): Int {
        played += sampleResources.getValue(soundID)
        return played.size
    }

    @Implementation
    protected fun stop(streamID: Int) {
        stopped += streamID
    }

    @Implementation
    protected fun release() {
        released = true
    }
}
