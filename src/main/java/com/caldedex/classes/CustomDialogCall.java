/*
 * Fills the dialog_call layout with one tappable row per number from Prefs.getPhoneNumbers(). A
 * tap closes the dialog and starts a direct call to that number. A cancel button only closes the
 * dialog. ACTION_CALL dials without confirmation, so the call permission must be granted before
 * this dialog is shown.
 */
package com.caldedex.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldedex.R;

/** Lists the shop's phone numbers (Prefs.getPhoneNumbers()); tapping one places the call. */
public class CustomDialogCall extends Dialog {

    public CustomDialogCall(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_call);
        LinearLayout numbers = findViewById(R.id.dialog_ll_numbers);
        for (final String number : new Prefs(context).getPhoneNumbers()) {
            // Inflated with the container as parent but not attached, so the row gets the
            // container's layout parameters and is then added once.
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_call_row, numbers, false);
            row.setText(number);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the call starts, so it is not left on screen behind
                    // the dialer.
                    dismiss();
                    // Surrounding spaces are trimmed from the number before it is turned into a
                    // tel: address.
                    context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim())));
                }
            });
            numbers.addView(row);
        }
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
