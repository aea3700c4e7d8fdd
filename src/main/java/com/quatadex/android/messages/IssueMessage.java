/*
 * Snapshots a report draft into a message and turns it into JSON for the tester server. Report
 * builds it through the package-private constructor. That constructor copies each item's two
 * paths, so the draft can be cleared or edited while the message waits. toJSONObject later reads
 * both files of every item and embeds them as Base64 strings. Each step that fails is logged and
 * skipped, so the JSON may lack keys instead of the call throwing.
 */
package com.quatadex.android.messages;

import android.util.Base64;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.util.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A problem or feedback message for the tester server, with its screenshots and overlays.
 */
public class IssueMessage {
    private static final String TAG = IssueMessage.class.getSimpleName();

    public final Protocol.MC.MessageType type;
    public final String title;
    public final String description;
    public final String contact;
    public final int rating;
    public final TestCycle testCycle;
    /**
     * Owned copies, filled once in the constructor in the draft's order, so the first screenshot
     * stays first.
     */
    public final List<Report.ReportItem> items = new ArrayList<Report.ReportItem>();

    IssueMessage(Protocol.MC.MessageType type, String title, String description, String contact, int rating,
                 TestCycle testCycle, List<Report.ReportItem> items) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.contact = contact;
        this.rating = rating;
        this.testCycle = testCycle;
        // Copies of the items, as the report is cleared right after the message is queued.
        for (Report.ReportItem item : items) {
            Report.ReportItem copy = new Report.ReportItem();
            copy.screenshotPath = item.screenshotPath;
            copy.overlayPath = item.overlayPath;
            this.items.add(copy);
        }
    }

    /**
     * The files are read here, so this is called off the main thread when the message is sent.
     */
    public JSONObject toJSONObject() {
        // A JSONException stops the build at the failing key, and the object is returned with
        // whatever was put before it.
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.name());
            json.put("title", title);
            json.put("description", description);
            json.put("contact", contact);
            json.put("rating", rating);
            JSONObject cycle = new JSONObject();
            cycle.put("id", testCycle.getId());
            cycle.put("name", testCycle.getName());
            json.put("testCycle", cycle);
            JSONArray screenshots = new JSONArray();
            for (Report.ReportItem item : items) {
                JSONObject shot = new JSONObject();
                // put with a null value drops the key, so an item with no overlay, or with a file
                // that can't be read, yields an entry without that key.
                shot.put("screenshot", encodeFile(item.screenshotPath));
                shot.put("overlay", encodeFile(item.overlayPath));
                screenshots.put(shot);
            }
            json.put("screenshots", screenshots);
        } catch (JSONException e) {
            LibLog.d(TAG, "Could not build message json", e);
        }
        return json;
    }

    /**
     * Base64 of the file's bytes; null (left out of the json) for no path or a file that can't be
     * read.
     */
    static String encodeFile(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until end of stream, so a file of any length is buffered whole
            // in memory before encoding.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // NO_WRAP keeps the Base64 on one line with no line breaks; for example, 3 bytes
            // become 4 characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            LibLog.d(TAG, "Could not read " + path, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    // A failed close is ignored, because the bytes have already been read or the
                    // read has already failed.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
