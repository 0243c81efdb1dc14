/*
 * Stand-in for Flutter's BinaryMessenger (the Flutter embedding is not served here): the
 * messenger a channel is bound to.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
