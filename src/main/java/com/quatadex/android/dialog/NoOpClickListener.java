/*
 * Empty click handler; installing it makes a view clickable, so taps stop there and do not reach
 * views beneath.
 */
package com.quatadex.android.dialog;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final QuataDexDialog dialog;

    NoOpClickListener(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // no-op
    }
}
