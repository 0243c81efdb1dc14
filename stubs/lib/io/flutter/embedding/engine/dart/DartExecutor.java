/*
 * Stand-in for Flutter's DartExecutor (the Flutter embedding is not served here). No Dart code
 * runs: what the native side sends to Flutter (event-channel events, FlutterBoost events,
 * activity results for Flutter pages) is kept in order, with the channel or event name, and
 * can be read with getSentEvents.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DartExecutor implements BinaryMessenger {

    private final List<SentEvent> sentEvents = Collections.synchronizedList(new ArrayList<SentEvent>());

    public void deliver(String channel, Object event) {
        sentEvents.add(new SentEvent(channel, event));
    }

    public List<SentEvent> getSentEvents() {
        synchronized (sentEvents) {
            return new ArrayList<>(sentEvents);
        }
    }

    public static final class SentEvent {

        public final String channel;
        public final Object event;

        SentEvent(String channel, Object event) {
            this.channel = channel;
            this.event = event;
        }
    }
}
