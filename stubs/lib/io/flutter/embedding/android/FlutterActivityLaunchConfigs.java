/*
 * Stand-in for Flutter's FlutterActivityLaunchConfigs (the Flutter embedding is not served here).
 */
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {

    public static final String EXTRA_BACKGROUND_MODE = "background_mode";
    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    public static final String EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity";

    public enum BackgroundMode {
        opaque,
        transparent
    }
}
