/*
 * Builds the view for the agreement dialog: the constructor inflates the layout, styles the title
 * and the positive button with StyledText, and fills the protocol text with two clickable document
 * titles. applyAgreementSpans is static so other screens can reuse the same linked text on any
 * TextView; each link opens its page in BrowerActivity and reports the click to the SensorsData
 * tracker. Callers take getRootView and can change the positive button label afterwards.
 */
package com.welriza.app.activity;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welriza.app.R;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.StyledText;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class Disclaimer {

    private View rootView;
    private TextView protocolView;
    private TextView positiveView;
    private TextView neutralView;
    private TextView titleView;

    public Disclaimer(Context context) {
        // Inflated with no parent, so the caller must attach the view, for example as a dialog's
        // content.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_disclaimer, null);
        protocolView = rootView.findViewById(R.id.tv_protocol);
        positiveView = rootView.findViewById(R.id.positiveText);
        neutralView = rootView.findViewById(R.id.neutralText);
        titleView = rootView.findViewById(R.id.tv_title);

        titleView.setText(new StyledText("开罗尔用户协议和隐私政策", new DefaultSpanStyle()));
        positiveView.setText(new StyledText("同意", new DefaultSpanStyle()));
        applyAgreementSpans(protocolView.getContext(), protocolView);
    }

    public static void applyAgreementSpans(Context context, TextView tv) {
        SpannableString spannableString = new SpannableString(
                "欢迎使用开罗尔APP！\n" +
                        "开罗尔珍视用户的个人隐私信息，为了您的个人权益，请在使用APP之前仔细阅读" +
                        "《用户协议》" +
                        "和" +
                        "《隐私政策》" +
                        "，了解开罗尔如何处理用户的个人信息以及您使用APP时需要遵守的规则。"
        );
        // Span bounds come from searching the text, so the bracketed titles must stay in the
        // string exactly; a missing title gives -1 and setSpan throws. The end is exclusive: start
        // plus the title's length.
        int startIndex = spannableString.toString().indexOf("《用户协议》");
        int endIndex = startIndex + "《用户协议》".length();

        spannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                BrowerActivity.start(context, "https://www.courseapp.example/agreement");
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same start and end variables are reused for the second title.
        startIndex = spannableString.toString().indexOf("《隐私政策》");
        endIndex = startIndex + "《隐私政策》".length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                BrowerActivity.start(context, "https://www.courseapp.example/policy");
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Sets plain text, unlike setPositiveTextStyled, which wraps it in StyledText as the
     * constructor does.
     */
    public void setPositiveText(String text) {
        if (positiveView != null) {
            positiveView.setText(text);
        }
    }

    public void setPositiveTextStyled(String text) {
        if (positiveView != null) {
            positiveView.setText(new StyledText(text, new DefaultSpanStyle()));
        }
    }
}
