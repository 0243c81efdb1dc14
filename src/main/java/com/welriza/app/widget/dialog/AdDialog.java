/*
 * Displays an advertisement image in a dialog fragment that cannot be cancelled, and reacts to a
 * tap on the image or on the close button. newInstance packs all ad data into the fragment
 * arguments, onCreate reads it back into fields, and onCreateView loads the image and wires both
 * click handlers. Either tap stores the ad id in preferences, sends a tracking event and dismisses
 * the dialog. A tap on the image then opens a course page or a web page, while the close button
 * notifies the optional dismiss listener instead.
 */
package com.welriza.app.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.function.imageloader.glide.CornersTransform;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.ZXBaseDialogFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AdDialog extends ZXBaseDialogFragment {

    private ImageView adImageView;
    private int adId;
    private String subjectType;
    private String adImgUrl;
    private String productName;
    private String imgHref;
    private int classId;
    /**
     * Extra parameters forwarded to the course page route, or null when none were given.
     */
    private Map<String,String> adUtmConfig;

    public void setDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Called only from the close button, never when the dialog closes through a tap on the ad.
     */
    private OnDismissListener dismissListener;

    /**
     * Values go into the arguments bundle so that they survive fragment recreation; onCreate reads
     * them back. The map is cast to Serializable, so a non-null map that is not Serializable
     * throws ClassCastException here, while null passes through. The class id is stored under the
     * key "classid", and onCreate must read it with that same spelling.
     */
    public static AdDialog newInstance(int adId, String subjectType, String productName, String adImgUrl, int classId, String imgHref, Map<String,String> adUtmConfig) {
        AdDialog dialog = new AdDialog();
        Bundle args = new Bundle();
        args.putInt("adId", adId);
        args.putString("subjectType", subjectType);
        args.putString("productName", productName);
        args.putString("adImgUrl", adImgUrl);
        args.putInt("classid", classId);
        args.putString("imgHref", imgHref);
        args.putSerializable("adUtmConfig", (Serializable) adUtmConfig);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both flags are set once the dialog exists, so neither an outside touch nor the back key
        // closes it; only the two buttons do.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TransDialog);
        // getArguments() is read without a null check, so the fragment has to be created through
        // newInstance.
        adId = getArguments().getInt("adId");
        subjectType = getArguments().getString("subjectType");
        adImgUrl = getArguments().getString("adImgUrl");
        classId = getArguments().getInt("classid");
        imgHref = getArguments().getString("imgHref");
        productName = getArguments().getString("productName");
        adUtmConfig = (Map<String, String>) getArguments().getSerializable("adUtmConfig");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_layout_advertisement, container, false);

        // 获取广告图片的 ImageView
        adImageView = layout.findViewById(R.id.iv_ad);

        // 使用 CornersTransform 和其他需要的结构加载图片

        Glide.with(getActivity())
                .load(adImgUrl)
                .transform(new CenterCrop(),
                        new CornersTransform(getContext(), DensityUtil.dp2px(4.0F)))
                .into(adImageView);

        // 设置广告点击事件
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is built from the subject type and lower-cased; e.g. subjectType "Math"
                // with adId 42 stores 42 under "ad_math_id". The close handler writes the same
                // key, so both taps leave the same record.
                String key = "ad_" + subjectType + "_id";
                PreferenceUtil.putInt2(getActivity(), key.toLowerCase(), adId);
                HashMap<String,Object> finalParams = new HashMap<>();
                // The login property comes from whether the privacy agreement was accepted.
                finalParams.put("是否登录",App.getInstance().isPrivacyAccepted() ? "是" : "否");
                finalParams.put("学科",SubjectManager.getCurrentSubject().getName());
                finalParams.put("大课",productName);
                finalParams.put("广告 ID",adId);
                finalParams.put("目标地址",imgHref);
                finalParams.put("大课 ID",classId);

                SensorsTracker.INSTANCE.trackEventWithProps(getActivity(), "弹窗广告_广告_点击", finalParams);
                // The state-loss variant avoids an exception when the activity state has already
                // been saved.
                dismissAllowingStateLoss();
                // A non-zero classId takes precedence: the course detail route opens with a fixed
                // goodsType of 2 and enterPosition of 0, plus the UTM map when one exists. imgHref
                // is only used when classId is 0, and a null or empty link opens nothing.
                if (classId != 0) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("classId", classId);
                    params.put("goodsType", 2);
                    params.put("enterPosition", 0);
                    if (adUtmConfig != null) {
                        params.put("utmMap", adUtmConfig);
                    }
                    PageRouter.routeUrl(getActivity(), PageRouter.routeNames.get("courseDetail"), params);
                } else {
                    if (!TextUtils.isEmpty(imgHref)) {
                        BrowerActivity.start(getActivity(), imgHref);
                    }
                }
            }
        });

        // 设置关闭按钮点击事件
        View closeBtn = layout.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = "ad_" + subjectType + "_id";
                PreferenceUtil.putInt2(getActivity(), key.toLowerCase(), adId);

                HashMap<String,Object> finalParams = new HashMap<>();
                finalParams.put("是否登录",App.getInstance().isPrivacyAccepted() ? "是" : "否");
                finalParams.put("学科",SubjectManager.getCurrentSubject().getName());
                finalParams.put("大课",productName);
                finalParams.put("广告 ID",adId);
                finalParams.put("目标地址",imgHref);
                finalParams.put("大课 ID",classId);

                // Only the event name differs from the image tap; the properties are the same.
                SensorsTracker.INSTANCE.trackEventWithProps(getActivity(), "弹窗广告_关闭_点击", finalParams);
                dismissAllowingStateLoss();
                // 点击关闭按钮时执行回调
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        return layout;
    }

    public interface OnDismissListener {
        void onDismiss();
    }


}
