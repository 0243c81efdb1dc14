/*
 * Lets the user point the app's network layer at different servers by editing four base URL
 * fields. The fields start with the URLs currently held in ServerUrls. Three preset buttons fill
 * all four fields for one environment and remember which preset was pressed last. On confirm, each
 * non-empty field is normalized and stored in ServerUrls, the preset choice sets an extra URL and
 * an environment code, and ApiClient is reset before the dialog closes.
 */
package com.welriza.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.welriza.app.R;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.DeviceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SwitchUrlDialog extends Dialog {

    private EditText apiEdit;
    private EditText passportEdit;
    private EditText liveEdit;
    private EditText imEdit;
    private Button confirmButton;
    private View rootView;
    private Context context;
    /**
     * The last preset pressed: -1 for none, or 1, 2 and 3 for the first, second and third button.
     * Confirm reads it; editing the fields by hand does not change it.
     */
    private int selectedEnv = -1;

    public SwitchUrlDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    private int envIndex = 0;

    /**
     * Requires an Activity context, because the window width comes from the activity size; the
     * cast below fails for any other Context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_switch_baseurl, null);
        apiEdit = rootView.findViewById(R.id.et_edtitext);
        passportEdit = rootView.findViewById(R.id.et_edtitext2);
        liveEdit = rootView.findViewById(R.id.et_edtitext3);
        imEdit = rootView.findViewById(R.id.et_edtitext4);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        View prodButton = rootView.findViewById(R.id.btn_1);
        View alphaButton = rootView.findViewById(R.id.btn_2);
        View b1Button = rootView.findViewById(R.id.btn_3);

        // Each preset overwrites all four fields and selectedEnv, and it puts the same host in the
        // third and fourth fields.
        prodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                apiEdit.setText("https://api.service.example/");
                passportEdit.setText("https://passport.service.example/");
                liveEdit.setText("https://lapi.service.example/");
                imEdit.setText("https://lapi.service.example/");
                selectedEnv = 1;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        alphaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                apiEdit.setText("https://alpha-api.staging.example/");
                passportEdit.setText("https://alpha-passport.staging.example/");
                liveEdit.setText("https://alpha-lapi.staging.example/");
                imEdit.setText("https://alpha-lapi.staging.example/");
                selectedEnv = 2;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        b1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                apiEdit.setText("https://b1-api.staging.example/");
                passportEdit.setText("https://b1-passport.staging.example/");
                liveEdit.setText("https://b1-lapi.staging.example/");
                imEdit.setText("https://b1-lapi.staging.example/");
                selectedEnv = 3;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Each field is trimmed. An empty field is skipped, so its stored URL stays
                // unchanged. A field that does not end in '/' gets one appended, for example a
                // value ending in 'api' becomes 'api/', while one already ending in '/' is stored
                // as typed after trimming.
                String apiUrl = apiEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(apiUrl)) {
                    if (!apiUrl.endsWith("/")) {
                        apiUrl = apiUrl + "/";
                    }
                    ServerUrls.setApiUrl(apiUrl);
                }
                String passportUrl = passportEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(passportUrl)) {
                    if (!passportUrl.endsWith("/")) {
                        passportUrl = passportUrl + "/";
                    }
                    ServerUrls.setPassportUrl(passportUrl);
                }
                String liveUrl = liveEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(liveUrl)) {
                    if (!liveUrl.endsWith("/")) {
                        liveUrl = liveUrl + "/";
                    }
                    ServerUrls.setLapiUrl(liveUrl);
                }
                String imUrl = imEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(imUrl)) {
                    if (!imUrl.endsWith("/")) {
                        imUrl = imUrl + "/";
                    }
                    ServerUrls.setLapiAltUrl(imUrl);
                }
                // The preset decides an extra URL that is not shown in the fields, and the
                // environment code passed to ServerUrls: preset 2 gives 0, preset 1 gives 2 and
                // preset 3 gives 1. With no preset pressed, both are left as they were.
                if (selectedEnv == 2) {
                    ServerUrls.setImapiUrl("https://alpha-liveapi.staging.example/");
                    ServerUrls.setEnvironment(0);
                } else if (selectedEnv == 1) {
                    ServerUrls.setImapiUrl("https://imapi.service.example/");
                    ServerUrls.setEnvironment(2);
                } else if (selectedEnv == 3) {
                    ServerUrls.setImapiUrl("https://b1-liveapi.staging.example/");
                    ServerUrls.setEnvironment(1);
                }
                // Runs after every setter, so the reset happens once all the new URLs are in
                // place.
                ApiClient.resetRetrofit();
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Prefills the fields with the current values, so confirming without edits writes back the
        // same URLs, with a trailing slash added where one was missing.
        apiEdit.setText(ServerUrls.getApiUrl());
        passportEdit.setText(ServerUrls.getPassportUrl());
        liveEdit.setText(ServerUrls.getLapiUrl());
        imEdit.setText(ServerUrls.getLapiAltUrl());
        Point point = DeviceUtils.getActivitySize((Activity) context);
        // The window width is 80% of the activity width, and the height wraps the content.
        setContentView(rootView, new ViewGroup.LayoutParams((int) (point.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
