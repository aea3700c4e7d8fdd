/*
 * Handles the select button on the manual page: parses the typed cycle number, sets it as the
 * active session's test cycle, saves the session info to storage and dismisses the dialog.
 */
package com.quatadex.android.dialog;

import android.view.View;
import android.widget.Toast;

import com.quatadex.android.MyApplication;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.session.TestCycle;

class SelectCycleClickListener implements View.OnClickListener {

    SelectCycleClickListener(TestCycleDialog testCycleDialog) {
        this.dialog = testCycleDialog;
    }

    final TestCycleDialog dialog;

    @Override
    public void onClick(View v) {
        LibLog.i(TestCycleDialog.TAG, "Select button tapped");

        // Any exception, such as empty or non-numeric input, skips the rest and shows a toast
        // while the dialog stays open.
        try {
            Integer.parseInt(dialog.etxCycleNumber.getText().toString());

            MyApplication.mClient.getActiveSession().getSessionInfo()
                    .setTestCycle(new TestCycle(Integer.parseInt(dialog.etxCycleNumber.getText().toString()), ""));

            MyApplication.mClient.getActiveSession().getStorage()
                    .updateSessionInfo(MyApplication.mClient.getActiveSession().getSessionInfo());

            dialog.dismiss();
        } catch (Exception e) {
            Toast.makeText(dialog.getContext(), "please select test cycle", Toast.LENGTH_SHORT)
                    .show();

        }

    }

}
