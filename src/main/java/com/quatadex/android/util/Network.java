package com.quatadex.android.util;

import android.net.Uri;

public class Network {

    /**
     * A link without a scheme, e.g. "example.com/app.apk", is taken as http.
     */
    public static Uri getUri(String link) {
        Uri uri = Uri.parse(link);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + link);
        }
        return uri;
    }
}
