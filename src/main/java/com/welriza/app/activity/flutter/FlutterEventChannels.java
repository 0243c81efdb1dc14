/*
 * Holds the Flutter event channels that native code uses to push events to specific Flutter pages.
 * registerPageChannels chooses channels by page name and creates them on the FlutterBoost engine's
 * Dart executor. Each handler stores the Dart side's EventSink in a static field while it listens.
 * On cancel it clears that field and drops the channel from channelMap. Code that sends through a
 * sink must check it for null, since it stays null until a listener attaches and becomes null
 * again after cancellation.
 */
package com.welriza.app.activity.flutter;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class FlutterEventChannels {

    public static final String CHANNEL_LOGIN = "com.loginToFlutter";
    public static final String CHANNEL_LOGOUT = "com.logoutToFlutter";
    public static final String CHANNEL_BACK_TAB = "com.backTabToFlutter";
    public static final String CHANNEL_ADDRESS = "com.addressToFlutter";
    public static final String CHANNEL_CART_COUNT = "com.cartCountChangeToFlutter";
    public static final String CHANNEL_NATIVE = "com.nativeToFlutter";
    public static final String CHANNEL_REFRESH_DETAIL = "com.refreshDetail";
    public static final String CHANNEL_PROTON = "com.protonToFlutter";

    public static EventChannel.EventSink cartCountSink;
    public static EventChannel.EventSink addressSink;
    public static EventChannel.EventSink refreshDetailSink;
    public static EventChannel.EventSink protonSink;
    /**
     * Channels by name; a second registration under the same name replaces the entry.
     */
    public static HashMap<String, EventChannel> channelMap = new HashMap<>();

    /**
     * The handler is attached right after the channel is created and recorded.
     */
    private static void registerChannel(BinaryMessenger binaryMessenger, String name, @NotNull EventChannel.StreamHandler handler) {
        EventChannel eventChannel = new EventChannel(binaryMessenger, name);
        channelMap.put(name, eventChannel);
        eventChannel.setStreamHandler(handler);
    }

    /**
     * page must not be null, because a switch on a null String throws. A name with no matching
     * case registers nothing.
     */
    public static void registerPageChannels(String page) {
        DartExecutor dartExecutor = FlutterBoost.instance().getEngine().getDartExecutor();
        switch (page) {
            // A course detail page gets two channels: cart count and detail refresh.
            case "courseDetail": {
                registerChannel(dartExecutor, CHANNEL_CART_COUNT, new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object o, EventChannel.EventSink eventSink) {
                        cartCountSink = eventSink;
                    }

                    @Override
                    public void onCancel(Object o) {
                        cartCountSink = null;
                        channelMap.remove(CHANNEL_CART_COUNT);
                    }
                });
                registerChannel(dartExecutor, CHANNEL_REFRESH_DETAIL, new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object o, EventChannel.EventSink eventSink) {
                        refreshDetailSink = eventSink;
                    }

                    @Override
                    public void onCancel(Object o) {
                        refreshDetailSink = null;
                        channelMap.remove(CHANNEL_REFRESH_DETAIL);
                    }
                });
                break;
            }
            case "protonMall": {
                registerChannel(dartExecutor, CHANNEL_PROTON, new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object o, EventChannel.EventSink eventSink) {
                        protonSink = eventSink;
                    }

                    @Override
                    public void onCancel(Object o) {
                        protonSink = null;
                        channelMap.remove(CHANNEL_PROTON);
                    }
                });
                break;
            }
            // Both page names share one address channel and one addressSink.
            case "protonExchange":
            case "firmOrder": {
                registerChannel(dartExecutor, CHANNEL_ADDRESS, new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object o, EventChannel.EventSink eventSink) {
                        addressSink = eventSink;
                    }

                    @Override
                    public void onCancel(Object o) {
                        addressSink = null;
                        channelMap.remove(CHANNEL_ADDRESS);
                    }
                });
                break;
            }
        }
    }
}
