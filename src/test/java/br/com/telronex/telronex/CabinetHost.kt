/*
 * The host's part for the tests and the example: Robolectric builds and resumes MainActivity as
 * Android does, the sound loads are reported as the system would, and calls go through the channel
 * as the Dart side sends them.
 */
package br.com.telronex.telronex

import android.media.AudioManager
import android.media.SoundPool
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/**
 * Each instance builds and resumes its own MainActivity, so a test that needs a second activity,
 * as for a stored setting, makes a second host.
 */
class CabinetHost {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    /**
     * Reads the activity's private effectPool by reflection and takes its Robolectric shadow as a
     * RecordingSoundPool, so the tests see every play, stop and release.
     */
    val pool: RecordingSoundPool = Shadow.extract(ReflectionHelpers.getField<SoundPool>(activity, "effectPool"))

    /**
     * Reports each named raw resource as loaded, or as failed when success is false; sounds not
     * named stay unloaded.
     */
    fun load(vararg sounds: Int, success: Boolean = true) = sounds.forEach { pool.notifyResourceLoaded(it, success) }

    fun setMediaVolume(volume: Int) =
        activity.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)

    /**
     * The stub messenger calls the handler directly, so an answer given during the call is already
     * in the returned Reply, and a channel with no handler marks it not implemented.
     */
    fun call(method: String, arguments: Any? = null) = Reply().also {
        activity.flutterEngine!!.dartExecutor.binaryMessenger.invokeMethod(CHANNEL, method, arguments, it)
    }

    class Reply : MethodChannel.Result {
        var value: Any? = null
        var errorCode: String? = null
        var errorMessage: String? = null
        var implemented = true

        override fun success(result: Any?) {
            value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            this.errorCode = errorCode
            this.errorMessage = errorMessage
        }

        override fun notImplemented() {
            implemented = false
        }

        /**
         * Not implemented takes precedence over an error, which takes precedence over the value; a
         * null value prints as null.
         */
        override fun toString() = when {
            !implemented -> "not implemented"
            errorCode != null -> "error $errorCode: $errorMessage"
            else -> "$value"
        }
    }

    companion object {
        const val CHANNEL = "br.com.telronex/cabinet_feedback"
        /**
         * The first four are in the order press, type, pencil and paper, which the effects test
         * compares against the played list.
         */
        val SOUNDS = intArrayOf(
            R.raw.cabinet_press,
            R.raw.typewriter_key,
            R.raw.calendar_pencil,
            R.raw.bulletin_paper,
            R.raw.drawer_open,
            R.raw.drawer_close,
        )
    }
}
