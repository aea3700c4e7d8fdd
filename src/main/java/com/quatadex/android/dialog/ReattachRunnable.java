/*
 * Re-adds the dialog to the window, then restores the state DetachRunnable saved into lastBundle.
 */
package com.quatadex.android.dialog;

class ReattachRunnable implements Runnable {

    final QuataDexDialog dialog;

    ReattachRunnable(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.attach();
        dialog.restoreState(dialog.lastBundle);
    }

}
