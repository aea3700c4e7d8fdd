package com.caltedex.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadManagerReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadManagerReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
