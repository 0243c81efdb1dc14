/*
 * Stand-in for flutter_boost's FlutterViewContainer (flutter_boost is a Flutter plugin with no
 * Maven artifact): a native container showing one Flutter page.
 */
package com.idlefish.flutterboost.containers;

import java.util.Map;

public interface FlutterViewContainer {

    String getUrl();

    Map<String, Object> getUrlParameters();

    String getUniqueId();
}
