package com.quatadex.android.dialog;

import android.view.View;

class DismissOnClickOutsideListener implements View.OnClickListener {

    DismissOnClickOutsideListener(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    final QuataDexDialog dialog;

    @Override
    public void onClick(View view) {

        // The listener fires before dismiss, as it does for a BACK dismissal.
        if (dialog.dismissOnClickOutside) {
            if (dialog.onDismissListener != null) {
                dialog.onDismissListener.onDismiss();
            }
            dialog.dismiss();
        }

    }

}
