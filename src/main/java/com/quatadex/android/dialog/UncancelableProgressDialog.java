/*
 * Keeps a final reference to the owning TestCycleDialog, reachable from the dialog instance;
 * cancelation is switched off in the constructor, before the dialog is ever shown.
 */
package com.quatadex.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of a TestCycleDialog that back and outside taps cannot close.
 */
class UncancelableProgressDialog extends ProgressDialog {

    final TestCycleDialog dialog;

    UncancelableProgressDialog(TestCycleDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
