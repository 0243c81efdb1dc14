/*
 * Stand-in for Flutter's EventChannel (the Flutter embedding is not served here). The stand-in
 * engine's page listens on every channel that gets a stream handler: setStreamHandler calls
 * onListen at once, and what the native side sends into the sink is kept by the engine's
 * DartExecutor (getSentEvents) under the channel name.
 */
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;

public final class EventChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            return;
        }
        handler.onListen(null, new EventSink() {
            @Override
            public void success(Object event) {
                deliver(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Map<String, Object> error = new HashMap<>();
                error.put("code", errorCode);
                error.put("message", errorMessage);
                error.put("details", errorDetails);
                deliver(error);
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    private void deliver(Object event) {
        if (messenger instanceof DartExecutor) {
            ((DartExecutor) messenger).deliver(name, event);
        }
    }

    public interface StreamHandler {

        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {

        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
