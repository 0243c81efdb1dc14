/*
 * Stand-in for flutter_boost's FlutterBoost (flutter_boost is a Flutter plugin with no Maven
 * artifact). It holds the one shared stand-in engine, keeps the open Flutter containers (the
 * last one is the top), and passes sendEventToFlutter to the engine's DartExecutor, which keeps
 * every sent event with its key.
 */
package com.idlefish.flutterboost;

import com.idlefish.flutterboost.containers.FlutterViewContainer;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlutterBoost {

    public static final String ENGINE_ID = "flutter_boost_default_engine";

    private static final FlutterBoost instance = new FlutterBoost();

    private FlutterEngine engine;
    private final List<FlutterViewContainer> containers = new ArrayList<>();

    private FlutterBoost() {
    }

    public static FlutterBoost instance() {
        return instance;
    }

    public synchronized FlutterEngine getEngine() {
        if (engine == null) {
            // The stand-in engine needs no context.
            engine = new FlutterEngine(null);
        }
        return engine;
    }

    public void sendEventToFlutter(String key, Map<String, Object> args) {
        getEngine().getDartExecutor().deliver(key, args);
    }

    public synchronized FlutterViewContainer getTopContainer() {
        return containers.isEmpty() ? null : containers.get(containers.size() - 1);
    }

    public synchronized void addContainer(FlutterViewContainer container) {
        containers.add(container);
    }

    public synchronized void removeContainer(FlutterViewContainer container) {
        containers.remove(container);
    }
}
