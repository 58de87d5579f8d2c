/*
 * Stand-in for Flutter's FlutterActivity: the Flutter engine and the Dart side can't run here.
 * onCreate makes a plain FlutterEngine and hands it to configureFlutterEngine, as the real
 * activity does once its engine is attached; the engine is kept so the host can reach its channels.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine().also { configureFlutterEngine(it) }
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
