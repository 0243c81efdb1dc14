/*
 * Stand-in for Flutter's FlutterEngine (the Flutter embedding is not served here): an engine that
 * runs no Dart code and only offers its DartExecutor.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
