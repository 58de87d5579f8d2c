/*
 * Drives MainActivity through CabinetHost and checks several behaviours: the requested orientation
 * by screen width, effects that play only when loaded, enabled and audible, the drawer streams,
 * the enabled setting, the status map, unknown methods, teardown on destroy and the cap on tracked
 * streams. JUnit makes a new instance for each test, so each test starts with a fresh host at
 * media volume 5, and stream IDs count from 1 in play order.
 */
package br.com.telronex.telronex

import android.content.pm.ActivityInfo
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val host = CabinetHost()
    private val pool = host.pool

    /**
     * Volume 5 keeps the media stream audible, so a false answer in a test comes from the case
     * that test sets up.
     */
    init {
        host.setMediaVolume(5)
    }

    @Test
    fun orientationFollowsSmallestWidth() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.requestedOrientation)
        RuntimeEnvironment.setQualifiers("sw800dp")
        host.controller.configurationChange(host.activity.resources.configuration)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, host.activity.requestedOrientation)
    }

    @Test
    fun effectsPlayTheirSoundOnceLoaded() {
        host.load(*CabinetHost.SOUNDS)
        for (method in listOf("press", "type", "pencil", "paper")) assertEquals(true, host.call(method).value)
        assertEquals(CabinetHost.SOUNDS.take(4), pool.played)
    }

    @Test
    fun effectsAnswerFalseUnlessReadyAndAudible() {
        // Each false has one cause, in this order: not loaded, load failed, volume 0, and then
        // disabled at volume 5.
        assertEquals(false, host.call("press").value)
        host.load(R.raw.cabinet_press, success = false)
        assertEquals(false, host.call("press").value)
        host.load(R.raw.typewriter_key)
        host.setMediaVolume(0)
        assertEquals(false, host.call("type").value)
        host.setMediaVolume(5)
        host.call("setEnabled", mapOf("enabled" to false))
        assertEquals(false, host.call("type").value)
        assertTrue(pool.played.isEmpty())
    }

    @Test
    fun drawerSoundStopsThePreviousOneEvenWhenItCannotPlay() {
        host.load(R.raw.drawer_open, R.raw.drawer_close)
        assertEquals(true, host.call("drawerOpen").value)
        assertEquals(true, host.call("drawerClose").value)
        // Stream 1 is drawerOpen's, stopped by drawerClose; stream 2, from the first drawerClose,
        // is stopped later even though neither of the two later calls can play at volume 0.
        assertEquals(listOf(1), pool.stopped)
        host.setMediaVolume(0)
        assertEquals(false, host.call("drawerOpen").value)
        host.call("drawerClose")
        assertEquals(listOf(1, 2), pool.stopped)
    }

    @Test
    fun setEnabledStoresTheSettingAndDisablingStopsStreams() {
        host.load(R.raw.cabinet_press)
        host.call("press")
        assertEquals(false, host.call("setEnabled", mapOf("enabled" to false)).value)
        assertEquals(listOf(1), pool.stopped)
        val missing = host.call("setEnabled")
        assertEquals("invalid_setting", missing.errorCode)
        // A fresh host with a new activity still reports enabled as false, so the setting outlives
        // the activity that stored it.
        assertEquals(false, (CabinetHost().call("status").value as Map<*, *>)["enabled"])
    }

    @Test
    fun statusReportsFlagsVolumeAndTouchSounds() {
        // Turning touch sounds off in the system settings shows up as systemTouchSoundsEnabled
        // false; only press and drawerClose are loaded.
        Settings.System.putInt(host.activity.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 0)
        host.load(R.raw.cabinet_press, R.raw.drawer_close)
        assertEquals(
            mapOf(
                "loaded" to true,
                "typingLoaded" to false,
                "pencilLoaded" to false,
                "paperLoaded" to false,
                "drawerOpenLoaded" to false,
                "drawerCloseLoaded" to true,
                "enabled" to true,
                "audible" to true,
                "stream" to "media",
                "mediaVolume" to 5,
                "systemTouchSoundsEnabled" to false,
            ),
            host.call("status").value,
        )
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertFalse(host.call("ring").implemented)
    }

    @Test
    fun destroyStopsStreamsAndReleasesThePool() {
        host.load(*CabinetHost.SOUNDS)
        host.call("press")
        host.call("drawerOpen")
        host.controller.pause().stop().destroy()
        // Streams 1 and 2 come from press and drawerOpen; after destroy, press answers false and
        // the played count stays at 2.
        assertEquals(listOf(1, 2), pool.stopped)
        assertTrue(pool.released)
        assertEquals(false, host.call("press").value)
        assertEquals(2, pool.played.size)
    }

    @Test
    fun atMost24StreamsAreTrackedOldestStoppedFirst() {
        host.load(R.raw.cabinet_press)
        // 24 streams fit without any stop; the 25th stops stream 1, the oldest.
        repeat(24) { host.call("press") }
        assertTrue(pool.stopped.isEmpty())
        host.call("press")
        assertEquals(listOf(1), pool.stopped)
    }
}
