package com.welriza.app.widget;

import androidx.fragment.app.DialogFragment;

/**
 * Common base of the app's DialogFragments (bottom dialogs, ad dialog).
 */
public abstract class ZXBaseDialogFragment extends DialogFragment {
}
