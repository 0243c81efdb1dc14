/*
 * Shows the screen that appears after a payment succeeds. Callers start it through start() with an
 * order number and a source code, and onCreate reads both back from the intent. Back navigation
 * uses the source code: it can return to the main screen, open the order list, or just close, and
 * it sends a matching local broadcast so other screens can react. The more icon and a long press
 * on the QR image both open MyDialog, which saves a bundled QR drawable to the device gallery.
 */
package com.welriza.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.payment.order.order_list.OrderListAty2;
import com.welriza.app.function.upload_avatar.AvatarImageResolver;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.ZXBottomDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public class OrderSuccessAty2 extends BaseActivity {

    /**
     * Source code read from the "from" extra, defaulting to 1, and used only by onBackPressed to
     * pick the exit route.
     */
    private int source;
    /**
     * May be null when the intent carries no "order_no"; it is forwarded in the broadcasts for
     * sources 2 and 3.
     */
    private String orderNo;

    /**
     * Must run after setContentView in onCreate, because findViewById only resolves views once the
     * layout is inflated.
     */
    private void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {@SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // The back icon goes through onBackPressed so that it follows the same
                // source-based routing as the system back action.
                onBackPressed();SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {@SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                new MyDialog().showDialog(getSupportFragmentManager());SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.iv_qrcode).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new MyDialog().showDialog(getSupportFragmentManager());
                return false;
            }
        });
    }

    /**
     * The extra keys "order_no" and "from" must match the keys onCreate reads, or the screen falls
     * back to source 1 and a null order number.
     */
    public static void start(Context context, String orderNo, int source) {
        Intent starter = new Intent(context, OrderSuccessAty2.class);
        starter.putExtra("order_no", orderNo);
        starter.putExtra("from", source);
        context.startActivity(starter);
    }

    @Override
    public void onBackPressed() {
        // Source 1 closes this screen, reopens the main screen through start2, and broadcasts
        // "com.welriza.app.live.paysuccess" with no order number attached.
        if (source == 1) {
            finish();
            MainActivity.start2(this);
            Intent intent = new Intent("com.welriza.app.live.paysuccess");
            LocalBroadcastManager.getInstance(OrderSuccessAty2.this).sendBroadcast(intent);
        } else if (source == 2) {
            finish();
            OrderListAty2.start(this);
            Intent intent = new Intent("com.welriza.app.orderlist.paysuccess");
            intent.putExtra("order_no", orderNo);
            LocalBroadcastManager.getInstance(OrderSuccessAty2.this).sendBroadcast(intent);
        } else if (source == 3) {
            finish();
            Intent intent = new Intent("com.welriza.app.orderdetail.paysuccess");
            intent.putExtra("order_no", orderNo);
            LocalBroadcastManager.getInstance(OrderSuccessAty2.this).sendBroadcast(intent);
        } else {
            // Any other source value falls back to the default back behaviour.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success2);
        initListeners();
        // Because the default is 1, a launch without "from" behaves like a launch from the main
        // flow.
        source = getIntent().getIntExtra("from", 1);
        orderNo = getIntent().getStringExtra("order_no");
        SensorsTracker.INSTANCE.trackEventByName(activityContext, "付款成功_加载");
    }

    /**
     * Bottom sheet with a save option (text1) and a cancel option. It is a static nested class, so
     * it holds no reference to the activity and reaches the context only through its own
     * getContext().
     */
    public static class MyDialog extends ZXBottomDialog implements View.OnClickListener {
        @Override
        public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
            View v = inflater.inflate(R.layout.dialog_order_success_savepic, container, false);
            v.findViewById(R.id.tv_cancel).setOnClickListener(this);
            v.findViewById(R.id.text1).setOnClickListener(this);
            return v;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A save decodes the bundled QR drawable and writes it to the gallery. Any exception
            // from the save shows the failure toast instead of the success toast, and the dialog
            // is dismissed either way.
            if (id == R.id.text1) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_zhixin_wechat_qr);
                try {
                    saveImage(getContext(), bm);
                    App.getInstance().showToast("保存图片成功");
                } catch (Exception e){
                    e.printStackTrace();
                    App.getInstance().showToast("保存图片失败");
                }
                dismiss();
            } else if (id == R.id.tv_cancel) {
                dismiss();
            }
            // The click is tracked for every tap, whichever branch ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Inserts the bitmap into MediaStore with an empty title and description, and resolves the
         * returned content URI to a file path through AvatarImageResolver. It then broadcasts a
         * media-scanner request for that file so gallery apps index it. Failures propagate to
         * onClick as exceptions.
         */
        private void saveImage(Context context, Bitmap bmp) throws Exception {
            String imageLocation = AvatarImageResolver.getPath(context, Uri.parse(MediaStore.Images.Media.insertImage(this.getContext().getContentResolver(), bmp, "", "")));
            Uri uri = Uri.fromFile(new File(imageLocation));
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(localIntent);
        }
    }
}
