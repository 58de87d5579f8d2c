/*
 * Hosts the Flutter screen and answers a method channel that plays short sound effects from one
 * SoundPool and reports audio status. configureFlutterEngine builds the pool, starts loading six
 * samples and installs the channel handler. Each sample's ready flag is set by the pool's load
 * callback, and a play request needs that flag, the stored enabled preference and a nonzero media
 * volume. Started streams are queued so they can be stopped together when sounds are disabled or
 * the activity is destroyed. The drawer sounds also keep their latest stream, so each new drawer
 * sound first stops the previous one.
 */
package br.com.telronex.telronex

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.provider.Settings
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayDeque

class MainActivity : FlutterActivity() {
    /**
     * Shared by every sample and null before configureFlutterEngine and after onDestroy; each use
     * goes through ?. so calls in those windows do nothing.
     */
    private var effectPool: SoundPool? = null
    /**
     * Sample IDs returned by load, matched against the IDs the load callback reports.
     */
    private var pressSample = 0
    private var typeSample = 0
    private var pencilSample = 0
    private var paperSample = 0
    private var drawerOpenSample = 0
    private var drawerCloseSample = 0
    /**
     * Set only by the load callback when status is 0, and cleared in onDestroy; a failed load
     * leaves its flag false, so that sound's calls always answer false.
     */
    private var pressReady = false
    private var typeReady = false
    private var pencilReady = false
    private var paperReady = false
    private var drawerOpenReady = false
    private var drawerCloseReady = false
    /**
     * ID of the latest drawer stream, with 0 meaning none; play returns 0 on failure, so 0 never
     * names a started stream.
     */
    private var drawerStream = 0
    /**
     * Oldest first; IDs stay here after their sound ends until they are trimmed or cleared.
     */
    private val effectStreams = ArrayDeque<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyDeviceOrientation(resources.configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyDeviceOrientation(newConfig)
    }

    // Orientation is chosen by device size: tablets follow the user's rotation, phones stay in portrait.
    private fun applyDeviceOrientation(config: Configuration) {
        // Example: a smallest width of 411dp gives portrait, while 800dp lets the user rotate.
        val isTablet = config.smallestScreenWidthDp >= 600
        val orientation = if (isTablet) {
            ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Assigning only on a change avoids re-requesting the same orientation on every
        // configuration change.
        if (requestedOrientation != orientation) {
            requestedOrientation = orientation
        }
    }

    // Stops the drawer effect that is currently playing, if any.
    private fun stopDrawer() {
        if (drawerStream != 0) {
            effectPool?.stop(drawerStream)
        }
        drawerStream = 0
    }

    /**
     * The drawer stream is also in effectStreams, so it is stopped here and its ID is reset.
     */
    private fun stopEffects() {
        effectStreams.forEach { effectPool?.stop(it) }
        effectStreams.clear()
        drawerStream = 0
    }

    private fun playEffect(sample: Int, volume: Float, drawer: Boolean = false): Boolean {
        // Drawer sounds get priority 2 and the rest 1, so with the pool's four-stream limit a
        // drawer stream outranks other effects; loop 0 plays once at rate 1f. A null pool yields
        // 0.
        val stream = effectPool?.play(
            sample,
            volume,
            volume,
            if (drawer) 2 else 1,
            0,
            1f,
        ) ?: 0

        // Failed plays are not tracked, and the caller sends false to Dart.
        if (stream == 0) return false

        effectStreams.addLast(stream)
        // Keep at most 24 tracked streams, stopping the oldest ones.
        while (effectStreams.size > 24) effectPool?.stop(effectStreams.removeFirst())
        if (drawer) drawerStream = stream

        return true
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        setVolumeControlStream(AudioManager.STREAM_MUSIC)

        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        val preferences = getSharedPreferences("cabinet_audio", MODE_PRIVATE)

        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // At most four sounds sound at once, fewer than the 24 IDs the queue keeps.
        effectPool = SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(attributes)
            .build()
            .also {
                it.setOnLoadCompleteListener { _, sampleId, status ->
                    if (sampleId == pressSample && status == 0) pressReady = true
                    if (sampleId == typeSample && status == 0) typeReady = true
                    if (sampleId == pencilSample && status == 0) pencilReady = true
                    if (sampleId == paperSample && status == 0) paperReady = true
                    if (sampleId == drawerOpenSample && status == 0) drawerOpenReady = true
                    if (sampleId == drawerCloseSample && status == 0) drawerCloseReady = true
                }
            }

        val soundPool = checkNotNull(effectPool)
        // Loading is asynchronous, so effect calls answer false until the callback marks a sample
        // ready.
        pressSample = soundPool.load(this, R.raw.cabinet_press, 1)
        typeSample = soundPool.load(this, R.raw.typewriter_key, 1)
        pencilSample = soundPool.load(this, R.raw.calendar_pencil, 1)
        paperSample = soundPool.load(this, R.raw.bulletin_paper, 1)
        drawerOpenSample = soundPool.load(this, R.raw.drawer_open, 1)
        drawerCloseSample = soundPool.load(this, R.raw.drawer_close, 1)

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "br.com.telronex/cabinet_feedback",
        )
            .setMethodCallHandler { call, result ->
                val enabled = preferences.getBoolean("enabled", true)
                // Read on every call, so setEnabled and volume changes apply to the next request;
                // the preference defaults to true and a muted media volume counts as inaudible.
                val audible = enabled && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0
                // Each effect reply is a Boolean, and && short-circuits so playEffect runs only
                // when ready and audible: with media volume 0 the call answers false without
                // playing. The status reply reports the same flags, the raw media volume and the
                // system touch-sound setting, read with a default of 1 when it is absent.
                when (call.method) {
                    "press" -> result.success(
                        pressReady && audible && playEffect(pressSample, 0.65f),
                    )
                    "type" -> result.success(typeReady && audible && playEffect(typeSample, 0.48f))
                    "pencil" -> result.success(pencilReady && audible && playEffect(pencilSample, 0.65f))
                    "paper" -> result.success(paperReady && audible && playEffect(paperSample, 0.60f))
                    "drawerOpen", "drawerClose" -> {
                        // Runs before the checks, so even a drawer call that cannot play still
                        // silences the previous drawer sound.
                        stopDrawer()
                        val opening = call.method == "drawerOpen"
                        val ready = if (opening) drawerOpenReady else drawerCloseReady
                        val sample = if (opening) drawerOpenSample else drawerCloseSample
                        result.success(ready && audible && playEffect(sample, 0.65f, drawer = true))
                    }
                    "setEnabled" -> {
                        // A missing argument gives null and an error reply without changing the
                        // stored setting.
                        val newValue = call.argument<Boolean>("enabled")
                        if (newValue == null) {
                            result.error("invalid_setting", "Informe se os sons estão ativados.", null)
                        } else {
                            preferences.edit().putBoolean("enabled", newValue).apply()
                            // Disabling stops the sounds already playing; enabling starts nothing.
                            if (!newValue) stopEffects()
                            result.success(newValue)
                        }
                    }
                    "status" -> result.success(
                        mapOf(
                            "loaded" to pressReady,
                            "typingLoaded" to typeReady,
                            "pencilLoaded" to pencilReady,
                            "paperLoaded" to paperReady,
                            "drawerOpenLoaded" to drawerOpenReady,
                            "drawerCloseLoaded" to drawerCloseReady,
                            "enabled" to enabled,
                            "audible" to audible,
                            "stream" to "media",
                            "mediaVolume" to
                                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                            "systemTouchSoundsEnabled" to
                                (Settings.System.getInt(
                                    contentResolver,
                                    Settings.System.SOUND_EFFECTS_ENABLED,
                                    1,
                                ) == 1),
                        ),
                    )
                    else -> result.notImplemented()
                }
            }
    }

    override fun onDestroy() {
        pressReady = false
        typeReady = false
        pencilReady = false
        paperReady = false
        // Stops every tracked stream before the pool is released, and nulling the pool makes any
        // later channel call play nothing.
        stopEffects()
        drawerOpenReady = false
        drawerCloseReady = false
        effectPool?.release()
        effectPool = null
        super.onDestroy()
    }
}
