package io.nn.lpop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsalin.iptv.android.MyApplication;

import com.moon.tools.player.R;

/** The parental PIN dialog and the app's yes/no dialog. */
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

    /**
     * Asks for the parental PIN saved in the settings. The right PIN confirms; a wrong one is
     * refused with a message and confirms nothing.
     */
    public static void show(Context context, DialogHelper.DialogCallback callback) {
        EditText pinInput = new EditText(context);
        // Digits only, shown masked.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle(R.string.parental_enter_pin)
                .setView(pinInput)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Read on each click, so the PIN saved at that moment is the one compared.
                    String savedPin = MyApplication.getInstance().getPrefManager().getParentalPin();
                    // Exact text match, so leading zeros count.
                    if (pinInput.getText().toString().equals(savedPin)) {
                        callback.onConfirm((Dialog) dialog);
                    } else {
                        // The dialog still closes after a wrong PIN, and neither callback runs.
                        Toast.makeText(context, R.string.parental_wrong_pin, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel((Dialog) dialog))
                .show();
    }
}
