/*
 * Takes the tapped row's TestCycle from the list's adapter, makes it the active session's test
 * cycle, saves the session info to storage and dismisses the dialog.
 */
package com.quatadex.android.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.quatadex.android.MyApplication;
import com.quatadex.android.session.TestCycle;

class TestCycleItemClickListener implements AdapterView.OnItemClickListener {

    TestCycleItemClickListener(TestCycleDialog testCycleDialog) {
        this.dialog = testCycleDialog;
    }

    final TestCycleDialog dialog;

    @Override
    public void onItemClick(final AdapterView< ? > parent, final View v, final int position,
            final long id) {
        TestCycle testCycle = (TestCycle) parent.getAdapter().getItem(position);

        // A null item leaves the dialog open and nothing stored.
        if(null != testCycle)
        {
            MyApplication.mClient.getActiveSession().getSessionInfo().setTestCycle(testCycle);

            MyApplication.mClient.getActiveSession().getStorage()
                    .updateSessionInfo(MyApplication.mClient.getActiveSession().getSessionInfo());

            dialog.dismiss();
        }
    }

}
