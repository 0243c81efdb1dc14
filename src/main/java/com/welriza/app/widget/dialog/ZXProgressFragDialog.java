package com.welriza.app.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import com.welriza.app.R;
import com.welriza.app.widget.ZXBaseDialogFragment;

/**
 * The loading indicator of ZXProgressDialog as a DialogFragment, shown with
 * show(FragmentManager, tag). Back cancels it, and touching outside does not.
 */
public class ZXProgressFragDialog extends ZXBaseDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ZXProgressDialog);
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        return inflater.inflate(R.layout.layout_zx_progress_dialog, container, false);
    }

    private boolean requested;

    /** Requests that overlap, before the first show has been committed, show the one dialog once. */
    @Override
    public void show(FragmentManager manager, @Nullable String tag) {
        if (!requested) {
            requested = true;
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        requested = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        requested = false;
        super.onDismiss(dialog);
    }
}
