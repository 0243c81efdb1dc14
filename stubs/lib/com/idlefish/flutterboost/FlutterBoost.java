/*
 * Stand-in for flutter_boost's FlutterBoost (flutter_boost is a Flutter plugin with no Maven
 * artifact). It holds the one shared stand-in engine, keeps the open Flutter containers (the
 * last one is the top), and passes sendEventToFlutter to the engine's DartExecutor, which keeps
 * every sent event with its key. setup keeps the app's delegate and tracks the current activity;
 * pushNativeRoute and pushFlutterRoute are what a Flutter page's push does in the real engine: they
 * hand the route to the delegate.
 */
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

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
    private FlutterBoostDelegate delegate;
    private Activity currentActivity;

    private FlutterBoost() {
    }

    public static FlutterBoost instance() {
        return instance;
    }

    public void setup(Application application, FlutterBoostDelegate delegate) {
        this.delegate = delegate;
        getEngine();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /** The activity created or resumed last, or null when none is alive. */
    public Activity currentActivity() {
        return currentActivity;
    }

    /** A Flutter page pushes a page that the Dart side does not own. */
    public void pushNativeRoute(FlutterBoostRouteOptions options) {
        delegate.pushNativeRoute(options);
    }

    /** A Flutter page pushes another Flutter page in a new container. */
    public void pushFlutterRoute(FlutterBoostRouteOptions options) {
        delegate.pushFlutterRoute(options);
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
