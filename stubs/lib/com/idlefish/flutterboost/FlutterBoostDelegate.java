/*
 * Stand-in for flutter_boost's FlutterBoostDelegate (flutter_boost is a Flutter plugin with no Maven
 * artifact): the app's handler for the routes that a Flutter page pushes, given to
 * FlutterBoost.setup.
 */
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {

    /** A Flutter page pushed a page that the Dart side does not own. */
    void pushNativeRoute(FlutterBoostRouteOptions options);

    /** A Flutter page pushed another Flutter page that needs its own native container. */
    void pushFlutterRoute(FlutterBoostRouteOptions options);
}
