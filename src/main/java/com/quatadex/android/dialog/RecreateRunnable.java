package com.quatadex.android.dialog;

class RecreateRunnable implements Runnable {

    final QuataDexDialog dialog;

    RecreateRunnable(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        // State is saved before detach and restored after show, because attachViews replaces
        // every view the state came from. Only the views are taken down: dismiss would close the
        // dialog for good.
        dialog.lastBundle = dialog.saveState();
        dialog.detach();

        dialog.attachViews();

        dialog.show();

        dialog.restoreState(dialog.lastBundle);
    }

}
