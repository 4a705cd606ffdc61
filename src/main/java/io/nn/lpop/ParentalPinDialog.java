package io.nn.lpop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.moon.tools.player.R;

/** The app's confirmation dialogs. */
public final class ParentalPinDialog {

    private ParentalPinDialog() {
    }

    /** A yes/no dialog showing the message; yes calls the callback, no only closes it. */
    public static void showConfirmDialog(Context context, String message, DialogHelper.ConfirmCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> callback.onConfirm((Dialog) dialog))
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
