/*
 * Stand-in for Flutter's DartExecutor: it only hands out the messenger that the channels share.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
