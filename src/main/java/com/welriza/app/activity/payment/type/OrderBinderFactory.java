/*
 * Picks the row binder class that matches an order's product type. Live and sub-live classes share
 * one binder. OrderBinderFactory creates a new binder object on each call.
 */
package com.welriza.app.activity.payment.type;

import com.welriza.app.bean.order.Order;

@Deprecated
public class OrderBinderFactory {
    public static BaseOrderBinder createBinder(Order order) {
        // A product type with no case below leaves this null, and null is what the caller
        // receives.
        BaseOrderBinder binder = null;
        switch (order.getProductType()) {
            case ZhixinCoin:
                binder = new CoinRechargeBinder();
                break;
            case Other:
                binder = new OtherOrderBinder();
                break;
            case LiveClass:
            case SubLiveClass:
                binder = new GroupBuyOrderBinder();
                break;
            case MixLive:
                binder = new MultiSpecOrderBinder();
                break;
            case OfflineClass:
                binder = new OfflineClassBinder();
                break;
            case OnlineClass:
                binder = new OnlineClassBinder();
                break;
            case MixRoomAndBoard:
                binder = new MixRoomBoardBinder();
                break;
        }
        return binder;
    }
}
