// Stand-in for the renvanex "libuniverse" library (not available here): only the onCreate call
// AppActivity makes; it logs the activity it was started with.
package com.renvanex.libuniverse;

import android.app.Activity;
import android.util.Log;

public class Universe {
    public static void onCreate(Activity activity) {
        Log.i("Universe", "onCreate " + activity.getClass().getName());
    }
}
