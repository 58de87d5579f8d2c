/*
 * Stand-in for Flutter's MethodCall: a method name and its arguments, a map when Dart sends named
 * values.
 */
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    // Null when there are no arguments or the key is absent; arguments that aren't a map throw.
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}
