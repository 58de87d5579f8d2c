/*
 * Stand-in for Flutter's BinaryMessenger: with no Dart side here, it keeps the handler set on each
 * channel name and hands it a call as Dart's invokeMethod reaches it, without the byte encoding.
 */
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler) {
        handlers[channel] = handler
    }

    // A channel with no handler answers not implemented, as Dart sees a missing plugin.
    fun invokeMethod(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(MethodCall(method, arguments), result) ?: result.notImplemented()
    }
}
