/*
 * Asks the tester to pick a test cycle for the active session. show finds the views, sets the app
 * version text and wires the select button. It then shows the list of given cycles when there are
 * any, and the manual entry page otherwise. Tapping a row, or entering a number and pressing
 * select, stores the cycle through the listener classes, which dismiss on success. A BACK key
 * event stores cycle -1 before the usual back handling.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.common.AppInfo;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.session.Session;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.ui.TestCycleListAdapter;

import java.util.List;

@SuppressLint("ViewConstructor")
public class TestCycleDialog extends QuataDexDialog {
    /**
     * Child indexes into the flipper; they must match the child order inside the
     * quatadex_testcycles layout.
     */
    private static final int QUICK_CYCLES_PAGE = 0;
    private static final int MANUAL_CYCLE_PAGE = 1;
    private static final String STATE_CYCLES = "state_cycles";

    // Dialog-box IDs
    private static final int IDENTIFY_PROGRESS_DIALOG = 1;
    private static final int LOGIN_PROGRESS_DIALOG = 2;
    private static final int WRONG_CREDENTIALS_DIALOG = 3;
    /**
     * Also used as the log tag by SelectCycleClickListener.
     */
    static final String TAG = TestCycleDialog.class.getSimpleName();
    /**
     * Read from MyApplication once, when the dialog is built.
     */
    AppInfo appInfo = MyApplication.appInfo;
    private ViewFlipper flipper;
    private ListView cyclesList;
    private Button selectCycleButton;
    private TextView txvAppVersion;
    /**
     * Package-visible so SelectCycleClickListener can read the typed number; assigned in show.
     */
    EditText etxCycleNumber;

    /**
     * Both listeners are made at construction and reused on every show.
     */
    private final View.OnClickListener selectCycleButtonListener = new SelectCycleClickListener(this);

    private final AdapterView.OnItemClickListener cyclesListItemClickListener = new TestCycleItemClickListener(
            this);

    private boolean quickCycles;
    /**
     * Null or empty selects the manual page in show.
     */
    private final List testCycles;

    public TestCycleDialog(final Context context, final List testCycles) {
        super(context, R.layout.quatadex_testcycles);
        this.testCycles = testCycles;
    }

    /**
     * Binds the UI events to the appropriate handlers.
     */
    private void bindEvents() {

        selectCycleButton.setOnClickListener(selectCycleButtonListener);

    }

    private Dialog createIdentifyProgressDialog() {
        return createUncancelableProgressDialog(getContext().getString(
                R.string.quatadex_login_identifyProgress));
    }

    private Dialog createLoginProgressDialog() {
        return createUncancelableProgressDialog(getContext().getString(
                R.string.quatadex_login_progress));
    }

    private Dialog createUncancelableProgressDialog(final String message) {
        // A spinner-style progress dialog showing message; UncancelableProgressDialog gets this
        // dialog along with the context.
        ProgressDialog dialog = new UncancelableProgressDialog(this, getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        return dialog;
    }

    private Dialog createWrongCredentialsDialog() {

        return null;
    }

    private void setupAppVersionText() {
        // The app version's name and number fill the format arguments of the string resource.
        String versionText = getContext().getString(
                R.string.quatadex_login_app_version, appInfo.getVersion().getName(),
                appInfo.getVersion().getNumber());
        txvAppVersion.setText(versionText);
    }

    private void setupControls() {
        setupAppVersionText();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs for both the BACK press and release, before the base class handles the key and may
        // dismiss.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Session session = MyApplication.mClient.getActiveSession();
            SessionInfo sessioninfo = session.getSessionInfo();
            sessioninfo.setTestCycle(new TestCycle(-1, ""));
            session.getStorage().updateSessionInfo(sessioninfo);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Maps each id to its builder method; an unknown id gives null.
     */
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case IDENTIFY_PROGRESS_DIALOG:
                return createIdentifyProgressDialog();
            case LOGIN_PROGRESS_DIALOG:
                return createLoginProgressDialog();
            case WRONG_CREDENTIALS_DIALOG:
                return createWrongCredentialsDialog();
        }
        return null;
    }

    @Override
    public void show() {
        super.show();

        // Worked out on each show, e.g. an empty list gives false and the manual page.
        this.quickCycles = (testCycles != null && this.testCycles.size() != 0);

        // Looked up on every show, since a rotation rebuild runs attachViews and then show again.
        this.flipper = (ViewFlipper) findViewById(R.id.quatadex_test_cycles_layouts_flipper);
        this.cyclesList = (ListView) findViewById(R.id.quatadex_testcycles_users_list);
        this.txvAppVersion = (TextView) findViewById(R.id.quatadex_login_app_version);
        this.etxCycleNumber = (EditText) findViewById(R.id.quatadex_test_cycles_manual_edit);
        this.selectCycleButton = (Button) findViewById(R.id.quatadex_test_cycles_select_cycle_btn);

        setupControls();
        bindEvents();

        if (quickCycles) {

            TestCycleListAdapter adapter = new TestCycleListAdapter(getContext(),
                    this.testCycles);

            cyclesList.setAdapter(adapter);

            cyclesList
                    .setOnItemClickListener(cyclesListItemClickListener);

            flipper.setDisplayedChild(QUICK_CYCLES_PAGE);
        } else {
            flipper.setDisplayedChild(MANUAL_CYCLE_PAGE);
        }
    }

}
