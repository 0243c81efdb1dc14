/*
 * Loading-indicator dialog whose content is inflated from its own layout and fixed at 85dp by
 * 85dp.
 */
package com.welriza.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.welriza.app.R;
import com.welriza.app.util.DensityUtil;

public class ZXProgressDialog extends androidx.appcompat.app.AlertDialog {
    public ZXProgressDialog(@NonNull Context context) {
        super(context, R.style.ZXProgressDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back press can cancel it but a touch outside cannot, so a stray tap does not hide the
        // progress indicator.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        View vg = LayoutInflater.from(getContext()).inflate(R.layout.layout_zx_progress_dialog, null);
        setContentView(vg, new LinearLayout.LayoutParams(DensityUtil.dp2px(getContext(), 85), DensityUtil.dp2px(getContext(), 85)));
    }
}
