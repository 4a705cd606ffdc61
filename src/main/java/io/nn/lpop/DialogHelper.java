package io.nn.lpop;

import android.app.Dialog;

/** Callbacks of the app's dialogs. */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** The yes answer of a yes/no dialog. */
    public interface ConfirmCallback {
        /**
         * Receives the dialog that was answered.
         */
        void onConfirm(Dialog dialog);
    }

    /** The answer of the parental PIN dialog: the right PIN, or cancel. */
    public interface DialogCallback {
        /**
         * Reached only with the matching PIN; a wrong PIN calls neither method.
         */
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
