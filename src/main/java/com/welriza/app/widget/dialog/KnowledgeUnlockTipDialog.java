/*
 * Tip dialog built the same way as the finish tip: a close icon dismisses, and confirm dismisses
 * after writing false under show_knowledge_unlock_tip_dialog, but only if the checkbox is ticked.
 * All wiring happens in onCreate, after super.onCreate, the first time the dialog is created.
 */
package com.welriza.app.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.welriza.app.R;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.DeviceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class KnowledgeUnlockTipDialog extends AlertDialog {

  private View dialogView;

  public KnowledgeUnlockTipDialog(Context context) {
    super(context);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }

  private void init() {
    dialogView =
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_knowledge_unlock_tip, null);
    dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
      @Override @SensorsDataInstrumented public void onClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox);
    View btnConfirm = dialogView.findViewById(R.id.btn_confirm);
    btnConfirm.setOnClickListener(new View.OnClickListener() {
      @Override @SensorsDataInstrumented public void onClick(View v) {
        // The preference is written only on this path; the close icon never stores anything,
        // whatever the checkbox state.
        if (checkBox.isChecked()) {
          PreferenceUtil.putBoolean2(getContext(), "show_knowledge_unlock_tip_dialog", false);
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    DeviceUtils.getScreenWidth();
    setContentView(dialogView);
  }
}
