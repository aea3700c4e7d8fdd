/*
 * Full-screen activity that shows a captured screenshot, either read-only or with an editable
 * overlay and a feedback form, and turns the form into an issue message. startActivity passes the
 * paths, the mode and the message type as extras, and onCreate reads them and builds the matching
 * view. In edit mode the report button runs sendReport, which checks the fields, saves the overlay
 * into the shared Report, queues the message on the active session and shows a brief success popup
 * whose dismissal finishes the activity. The delete button and back open a quit dialog, and
 * confirming it deletes the files and clears the report. The shake detector stays off from onStart
 * until onDestroy.
 */
package com.quatadex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.dialog.DeleteScreenshotDialog;
import com.quatadex.android.instrumentations.ScreenshotDoneCallback;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.IssueMessage;
import com.quatadex.android.messages.Report;
import com.quatadex.android.ui.overlay.FeedbackOverlayLayout;
import com.quatadex.android.ui.overlay.OverlayLayout;
import com.quatadex.android.ui.util.ScreenshotImageView;
import com.quatadex.android.ui.util.SmallBitmapCache;
import com.quatadex.android.util.Files;
import com.quatadex.android.util.Protocol;
import com.quatadex.android.util.ShakeDetector;
import com.quatadex.android.util.StringUtil;
import com.quatadex.android.util.TUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenshotEditorActivity extends Activity implements View.OnClickListener, ScreenshotDoneCallback {
    /**
     * Intent extra keys. The message type travels under the separate key msgtype.
     */
    public static final String SCREENSHOT = "screenshot";
    public static final String OVERLAY = "overlay";
    public static final String EDIT = "edit";
    /**
     * Paths of the screenshot and of its overlay image. saveOverlay replaces overlayPath with the
     * file it has just written.
     */
    String screenshotPath;
    String overlayPath;
    /**
     * Stays null in view-only mode, and onBackPressed relies on that to tell the two modes apart.
     */
    OverlayLayout overlayLayout;
    /**
     * Main-looper handler created in onCreate and used to dismiss the success popup after a delay.
     */
    public Handler uiHandler;
    private Protocol.MC.MessageType msgType;

    /**
     * Launches the editor. FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-activity context. The
     * message type is sent as its toString text and parsed back with valueOf in onCreate, so the
     * two must agree. If the activity is not declared in the manifest, the error is logged and
     * shown as a long toast instead of being thrown.
     */
    public static void startActivity(Context context, String screenshot, String overlay, boolean edit, Protocol.MC.MessageType msgType) {

        Intent startIntent = new Intent(context, ActivityWrapper.getScreenshotEditorActivityClass(context));

        startIntent.putExtra(SCREENSHOT, screenshot);
        startIntent.putExtra(OVERLAY, overlay);
        startIntent.putExtra(EDIT, edit);
        startIntent.putExtra("msgtype", msgType.toString());

        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        try {
            context.startActivity(startIntent);
        } catch (ActivityNotFoundException e) {
            String error = String.format("Activity %s not found in AndroidManifest.xml - did you forget to add it?", ScreenshotEditorActivity.class.getSimpleName());
            LibLog.d("QuataDex", error);
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Paired with unregister in onDestroy.
        Report.getInstance().register(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        screenshotPath = getIntent().getStringExtra(SCREENSHOT);
        overlayPath = getIntent().getStringExtra(OVERLAY);
        msgType = Protocol.MC.MessageType.valueOf(getIntent().getStringExtra("msgtype"));
        // EDIT defaults to true, so an intent without that extra opens the editor. False shows the
        // screenshot alone and leaves overlayLayout null.
        if (!getIntent().getBooleanExtra(EDIT, true)) {
            ScreenshotImageView siv = new ScreenshotImageView(this);
            siv.loadBitmap(screenshotPath);
            setContentView(siv);
        } else {
            overlayLayout = new FeedbackOverlayLayout(this);

            setContentView(overlayLayout.getContentView());
            // refresh uses overlayLayout, so it must come after the layout is created. It also
            // queues the orientation update.
            refresh(screenshotPath);
            overlayLayout.reportButton.setOnClickListener(this);

            overlayLayout.deleteButton.setOnClickListener(this);
        }
        uiHandler = new Handler(Looper.getMainLooper());
        // The hint dialog is shown in both modes.
        showHintWindow();
    }

    /**
     * Chooses a sensor-driven orientation that matches the screenshot's shape. inJustDecodeBounds
     * reads only the image size, without allocating pixels. A 1080x1920 file gives portrait, while
     * 1920x1080 or a square image gives landscape. This reads the screenshotPath field, not the
     * path passed to refresh.
     */
    final void setOrientation() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(screenshotPath, o);
        int height = o.outHeight;
        int width = o.outWidth;
        if (width < height) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        TUtils.setShakeOrientation(width, height);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Turned off while the editor is shown, and turned back on in onDestroy.
        ShakeDetector.getInstance(getApplicationContext()).disable();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        DeleteScreenshotDialog deleteDialog = new DeleteScreenshotDialog(this);
        deleteDialog.setPositiveButtonListener(new EditorDeleteClickListener(this, deleteDialog));
        return deleteDialog;
    }

    /**
     * Empties the bitmap cache and the shared report before removing both files, then closes the
     * editor.
     */
    void deleteScreenshot() {
        SmallBitmapCache.getInstance(10).evictAll();
        Report.getInstance().clear();
        cleanFile(screenshotPath);
        cleanFile(overlayPath);
        finish();
    }


    private void cleanFile(String path) {
        // Null or empty paths are skipped, and a path whose file does not exist is left alone.
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Report.getInstance().unregister(this);
        ShakeDetector.getInstance(getApplicationContext()).enable();
    }

    @Override
    public void refresh(String path) {
        overlayLayout.setBitmaps(this.overlayPath, path);
        runOnUiThread(new EditorOrientationRunnable(this));
    }

    /**
     * In edit mode back asks for confirmation, and confirming discards the report. The view-only
     * screen just closes.
     */
    @Override
    public void onBackPressed() {
        if (overlayLayout == null) {
            super.onBackPressed();
            return;
        }
        showQuitDialog();
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the two buttons. Listeners are attached only in edit mode,
        // so overlayLayout is non-null here.
        if (overlayLayout.deleteButton == v) {
            showQuitDialog();
        } else if (overlayLayout.reportButton == v) {
            this.sendReport();
        }

    }

    /**
     * Writes the drawn overlay as a PNG with a random name in the screenshot's directory, points
     * overlayPath at that file, then puts a matching item back into the Report. The item's
     * position is found with indexOf, the item is removed and then re-added at that index. When no
     * match is found (index -1), it is added at position 0 instead.
     */
    public void saveOverlay() {
        Bitmap overlayBitmap = overlayLayout.getOverlayBitmap();
        File ssdir = new File(screenshotPath).getParentFile();
        File ssovr = new File(ssdir, Files.getRandomName("native_screen_overlay_", ".png"));
        String path = ssovr.getAbsolutePath();
        saveBitmap(overlayBitmap, ssovr);
        overlayPath = path;
        Report.ReportItem item = new Report.ReportItem();
        item.screenshotPath = screenshotPath;
        item.overlayPath = overlayPath;
        int index = Report.getInstance().reportItems.indexOf(item);
        Report.getInstance().reportItems.remove(item);
        item.overlayPath = path;
        if (index == -1) {
            index = 0;
        }
        Report.getInstance().reportItems.add(index, item);
    }

    private void saveBitmap(Bitmap bm, File path) {
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(path);
            // The quality argument 100 has no effect for PNG, which is lossless.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        } catch (FileNotFoundException e) {

        } finally {
            // Runs whether or not compress succeeded. fOut is still null when the file could not
            // be opened.
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {

                }

            }
        }
    }

    /**
     * Checks stop at the first failure, in the order title, description, contact, and each failure
     * shows its own hint. Contact is optional. When given, it must pass either the email check or
     * the phone check, and it is then stored under the key Contact in the private QuataDexFeedback
     * preferences.
     */
    protected void sendReport() {
        String title = overlayLayout.getTitle();
        if (TextUtils.isEmpty(title)) {
            reportInputWrong(getString(R.string.quatadex_report_title_hint));
            return;
        }

        String message = overlayLayout.getDescription();
        if (TextUtils.isEmpty(message)) {
            reportInputWrong(getString(R.string.quatadex_report_message_hint));
            return;

        }


        String contact = overlayLayout.getContact();
        if (!TextUtils.isEmpty(contact)) {
            if ((!StringUtil.isEmail(contact)) && (!StringUtil.isPhone(contact))) {
                reportInputWrong(getString(R.string.quatadex_report_contact_hint));

                return;
            }
            getApplicationContext()
            .getSharedPreferences("QuataDexFeedback", MODE_PRIVATE).edit()
            .putString("Contact", contact)
            .commit();
        }

        // saveOverlay updates the Report's item before the message is built from the Report.
        saveOverlay();
        Report.getInstance().title = title;
        Report.getInstance().description = message;
        Report.getInstance().contact = contact;

        // The message is built before clear empties the Report it reads from.
        IssueMessage issueMessage = Report.getInstance().getIssueMessageForProblem(msgType);
        MyApplication.mClient.getActiveSession().putMessage(issueMessage);
        SmallBitmapCache.getInstance(10).evictAll();
        Report.getInstance().clear();
        showSuccessWindow();
    }

    protected void showHintWindow() {
        AlertDialog creator = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.quatadex_bugtag_hint, null);
        creator.setView(layout);
        creator.show();
        // The dialog is 70% of the screen width: a 1080 px wide screen gives 756 px.
        int w = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.7);
        // An empty BitmapDrawable replaces the dialog's default background.
        creator.getWindow().setBackgroundDrawable(new BitmapDrawable());
        creator.getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * show QuitDialog
     */
    protected void showQuitDialog() {
        // Only the positive button acts: EditorDeleteDialogListener discards the screenshot and
        // the report. The negative button has no listener and only closes the dialog.
        new AlertDialog.Builder(this)
        .setTitle("退出")
        .setMessage("确定退出反馈吗？您已输入的信息将不会被上传")
        .setPositiveButton("确定", new EditorDeleteDialogListener(this))
        .setNegativeButton("取消", null).show();
    }

    /**
     * show Success info
     */
    protected void showSuccessWindow() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.quatadex_report_success, null);
        final PopupWindow popup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.setOnDismissListener(new EditorDismissListener(this));

        // Dims the activity to 40% opacity behind the popup. EditorDismissListener restores 1.0
        // and finishes the activity.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        popup.showAtLocation(overlayLayout.getContentView(), Gravity.CENTER, 0, 0);
        // Dismisses the popup after 1000 ms, which fires the dismiss listener set above.
        uiHandler.postDelayed(new PopupDismissRunnable(this, popup), 1000);
    }

    /**
     * reportInputWrong
     */
    private void reportInputWrong(String info) {
        ((FeedbackOverlayLayout) overlayLayout).showDescriptionWindow(this, false, false);
        // Before this toast, the description window is reopened on the FeedbackOverlayLayout, the
        // only overlay type onCreate builds. The hint for the failed field is then shown centred
        // as a short toast.
        Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
