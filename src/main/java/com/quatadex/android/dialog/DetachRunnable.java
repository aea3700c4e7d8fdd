/*
 * Saves the dialog's state into lastBundle, then removes its view from the window manager.
 */
package com.quatadex.android.dialog;

class DetachRunnable implements Runnable {

    final QuataDexDialog dialog;

    DetachRunnable(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.lastBundle = dialog.saveState();
        dialog.detach();
    }

}
