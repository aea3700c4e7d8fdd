/*
 * Holds the one report draft that screenshots and report screens share, and turns it into
 * messages. ReportImpl adds screenshots through addScreenshot, which notifies every registered
 * ScreenshotDoneCallback. Screens register and unregister themselves. The getIssueMessage methods
 * snapshot the draft for sending, after which clear can reset it without touching the queued
 * message.
 */
package com.quatadex.android.messages;

import com.quatadex.android.MyApplication;
import com.quatadex.android.instrumentations.ScreenshotDoneCallback;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.util.Protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The report being written: its screenshots (with their overlays) and texts, shared by the report
 * screens until it is sent or dropped.
 */
public class Report {

    /**
     * One screenshot and the overlay drawn on it. Items are equal when their screenshot paths are,
     * so a probe holding only the screenshot path finds the stored item.
     */
    public static class ReportItem {
        public String screenshotPath;
        public String overlayPath;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ReportItem)) {
                return false;
            }
            String other = ((ReportItem) o).screenshotPath;
            // Null-safe: two items with no screenshot path are equal.
            return screenshotPath == null ? other == null : screenshotPath.equals(other);
        }

        @Override
        public int hashCode() {
            // Consistent with equals: only screenshotPath counts, and a null path hashes to 0.
            return screenshotPath == null ? 0 : screenshotPath.hashCode();
        }
    }

    private static Report mInstance;

    /**
     * Lazily creates the single draft; synchronized so two threads calling at once can't create
     * two instances.
     */
    public static synchronized Report getInstance() {
        if (mInstance == null) {
            mInstance = new Report();
        }
        return mInstance;
    }

    /**
     * Kept in insertion order; the first entry is the one feedback sends.
     */
    public final List<ReportItem> reportItems = new ArrayList<ReportItem>();
    public String description = "";
    public String title = "";
    public String contact = "";
    public int rating;

    private final List<ScreenshotDoneCallback> callbacks = new ArrayList<ScreenshotDoneCallback>();

    public void register(ScreenshotDoneCallback callback) {
        // Duplicates are ignored, so a screen that registers twice is refreshed once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(ScreenshotDoneCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Adds a new screenshot and tells every registered screen about it.
     */
    public void addScreenshot(String screenshotPath) {
        ReportItem item = new ReportItem();
        item.screenshotPath = screenshotPath;
        reportItems.add(item);
        // Iterates over a copy, so a callback may register or unregister during refresh without
        // breaking the loop.
        for (ScreenshotDoneCallback callback : new ArrayList<ScreenshotDoneCallback>(callbacks)) {
            callback.refresh(screenshotPath);
        }
    }

    public void remove(ReportItem item) {
        // Matches by screenshotPath through ReportItem.equals, so it removes the first item with
        // that path even when a different instance is passed.
        reportItems.remove(item);
    }

    /**
     * Drops the draft; the files stay where they are.
     */
    public void clear() {
        reportItems.clear();
        description = "";
        title = "";
        contact = "";
        // rating goes back to 0, the same value a new Report starts with.
        rating = 0;
    }

    public IssueMessage getIssueMessageForProblem(Protocol.MC.MessageType type) {
        // The whole list is passed; IssueMessage copies it, so a later clear leaves the message
        // intact.
        return new IssueMessage(type, title, description, contact, rating, getTestCycle(), reportItems);
    }

    /**
     * Feedback carries the first screenshot only, and only when the tester ticked it.
     */
    public IssueMessage getIssueMessageForFeedback(boolean includeScreenshot) {
        List<ReportItem> items = new ArrayList<ReportItem>();
        // An empty draft or an unticked box gives feedback with an empty screenshots array.
        if (includeScreenshot && !reportItems.isEmpty()) {
            items.add(reportItems.get(0));
        }
        return new IssueMessage(Protocol.MC.MessageType.FEEDBACK, title, description, contact, rating, getTestCycle(), items);
    }

    private TestCycle getTestCycle() {
        return MyApplication.mClient.getActiveSession().getSessionInfo().getTestCycle();
    }
}
