/*
 * The example start, left out of the normal test run (README): Robolectric is the Android host,
 * on a phone or a tablet screen, and each call named in -Dcalls goes through the channel as Dart
 * sends it, setEnabled=false with an enabled argument and setEnabled with none.
 */
package br.com.telronex.telronex

import android.content.pm.ActivityInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CabinetFeedbackExample {
    @Test
    fun start() {
        val tablet = System.getProperty("screen") == "tablet"
        if (tablet) RuntimeEnvironment.setQualifiers("sw800dp")
        val host = CabinetHost()
        System.getProperty("volume")?.let { host.setMediaVolume(it.toInt()) }
        host.load(*CabinetHost.SOUNDS)
        fun printOrientation(moment: String) {
            val orientation = host.activity.requestedOrientation
            val portrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            println("requested orientation $moment: $orientation (${if (portrait) "portrait" else "user"})")
        }
        printOrientation("after create")
        for (request in System.getProperty("calls", "status").split(',')) {
            val method = request.substringBefore('=')
            val arguments = if ('=' in request) mapOf("enabled" to request.substringAfter('=').toBoolean()) else null
            val played = host.pool.played.size
            val stopped = host.pool.stopped.size
            println("$request -> ${host.call(method, arguments)}")
            host.pool.played.drop(played).forEachIndexed { index, sound ->
                println("  played ${host.activity.resources.getResourceEntryName(sound)} as stream ${played + index + 1}")
            }
            host.pool.stopped.drop(stopped).forEach { println("  stopped stream $it") }
        }
        RuntimeEnvironment.setQualifiers(if (tablet) "sw400dp" else "sw800dp")
        host.controller.configurationChange(host.activity.resources.configuration)
        printOrientation("after a change to a ${if (tablet) "phone" else "tablet"} screen")
    }
}
