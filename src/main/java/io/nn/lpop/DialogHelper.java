package io.nn.lpop;

import android.app.Dialog;

/** Callbacks of the app's dialogs. */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** The yes answer of a yes/no dialog. */
    public interface ConfirmCallback {
        void onConfirm(Dialog dialog);
    }
}
