/*
 * Shows an electronic class permit for an order, with the user's name and phone, the first
 * sub-order's subject, time, seat and place, the order's real price and a QR code. onCreate reads
 * the Order3 extra and finishes if it is absent. Otherwise it fills the views through initViews,
 * which also sets permitText. When permitText is not empty, a background thread renders the QR
 * image to a cache file and passes its path to the activity's Handler, which loads it into
 * qrCodeImage on the main thread.
 */
package com.welriza.app.activity.user.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.bean.order.Order;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.util.QrCodeUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.widget.TitleBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import prefs.PrefKeys;

public class ClassPermitActivity extends BaseActivity {
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // what 1 is the only message the QR thread sends, and obj holds the path returned by
      // QrCodeUtil.createQrCodeImage.
      if (msg.what == 1) {
        String result = (String)msg.obj;
        File file = new File(result);
        Picasso.with(ClassPermitActivity.this)
            .load(file)
            .into(qrCodeImage);
      }
    }
  };

  public static Handler getHandler(ClassPermitActivity client){
    return client.handler;
  }
  public Thread qrThread;
  public ImageView qrCodeImage;
  public Order3 order;

  @Deprecated
  public static void startWithOrder(final Context context, final Order order){
    final Intent intent = new Intent(context, ClassPermitActivity.class);
    intent.putExtra("order", order);
    context.startActivity(intent);
  }

  private void initViews() {
    TitleBar titleBar = findViewById(R.id.titleBar);
    titleBar.setMode(TitleBar.Mode.TITLE);
    titleBar.setTitle("电子听课证");
    titleBar.setRightIcon(0);
    titleBar.setClickListener(new TitleBar.ClickListener() {
      @Override
      public void onRightClick(View v) {
        
      }

      @Override
      public void onLeftClick(View v) {
        finish();
      }
    });

    qrCodeImage = findViewById(R.id.iv_qrcode);
    TextView tvClassType = findViewById(R.id.tv_class_type);
    TextView tvName = findViewById(R.id.tv_name);
    TextView tvPhone = findViewById(R.id.tv_phone);
    TextView tvTime = findViewById(R.id.tv_time);
    TextView tvSeat = findViewById(R.id.tv_seat);
    TextView tvPrice = findViewById(R.id.tv_price);
    TextView tvPlace = findViewById(R.id.tv_place);

    UserInfo info = App.getInstance().getCurrentUserInfo();
    // With no logged-in user this returns before anything is filled, leaving permitText null, so
    // onCreate skips the QR code.
    if(null == info) {
      return;
    }
    getIntent().getExtras();
    String realName = info.getReal_name();
    String mobile = info.getMobile();
    String orderNo = order.order_no;
    List<Order3.SubOrder> orderVarious = order.various;
    Order3.SubOrder first = null;
    // Only the first sub-order is shown; with none, the detail views keep their layout text, but
    // the QR text can still be built.
    if (null != orderVarious && orderVarious.size() > 0) {
      first = order.various.get(0);
    }
    if (first != null) {
      tvClassType.setText(first.subject);
      tvPhone.setText(mobile);
      tvName.setText(realName);
      // begin_at and end_at are multiplied by 1000 to turn seconds into the milliseconds Date
      // expects, e.g. 1600000000 becomes 1600000000000.
      Date dateBegin = new Date(first.begin_at*1000L);
      Date dateEnd = new Date(first.end_at*1000L);
      SimpleDateFormat df = new SimpleDateFormat(PrefKeys.TIME_PATTERN);
      tvTime.setText(df.format(dateBegin) + "-" + df.format(dateEnd));
      tvSeat.setText(first.getSeatInfo());
      tvPrice.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(order.real_price));
      tvPlace.setText(first.place);
    }

    // The QR text joins name, phone and order number with spaces, e.g. "N 123 A1"; if any part is
    // empty the text is empty and no QR code is made.
    if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(orderNo)) {
      permitText = String.format("%1$s %2$s %3$s", realName, mobile, orderNo);
    } else {
      permitText = "";
    }
  }

  public String permitText;

  /**
   * Puts an Order3 under the "order" key, which is the type onCreate casts the extra to.
   */
  public static void start6(final Context context, final Order3 order2){
    final Intent intent = new Intent(context, ClassPermitActivity.class);
    intent.putExtra("order", order2);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_class_permit);
    order = (Order3) getIntent().getSerializableExtra("order");
    if (null == order) {
      finish();
      return;
    }
    initViews();
    if (TextUtils.isEmpty(permitText)) {
      return;
    }
    qrThread = new Thread(new Runnable() {
      @Override
      public void run() {
        Bitmap logo = BitmapFactory.decodeResource(getResources(),R.mipmap.logo);
        // Renders a 150 by 150 image with the app logo into qrcode.jpg in the external cache
        // directory; the returned path is what the handler loads.
        String result = QrCodeUtil.createQrCodeImage(permitText, 150, 150, logo, getExternalCacheDir() + "/qrcode.jpg");
        Message msg = getHandler(ClassPermitActivity.this).obtainMessage();
        msg.what = 1;
        msg.obj = result;
        msg.sendToTarget();
      }
    });
    qrThread.start();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
