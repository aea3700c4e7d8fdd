package com.quatadex.android.dialog;

class RecreateRunnable implements Runnable {

    final QuataDexDialog dialog;

    RecreateRunnable(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        // State is saved before dismiss and restored after show, because attachViews replaces
        // every view the state came from.
        dialog.lastBundle = dialog.saveState();
        dialog.dismiss();

        dialog.attachViews();

        dialog.show();

        dialog.restoreState(dialog.lastBundle);
    }

}
