/*
 * Turns the message dialog into a yes/no question. Both buttons are shown with the given labels,
 * and the answer goes to the communicator after the dialog closes.
 */
package com.caldedex.classes;

import android.content.Context;
import android.view.View;

import com.caldedex.interfaces.DialogCommunicator;

/** A question: the positive button calls onActionComplete(true), the negative one false. */
public class ConfirmDialog extends CustomDialog {

    private DialogCommunicator communicator;

    public ConfirmDialog(Context context, DialogCommunicator communicator) {
        // Defaults the button labels to "Yes" and "No".
        this(context, "Yes", "No", communicator);
    }

    public ConfirmDialog(Context context, String positive, String negative, DialogCommunicator communicator) {
        super(context);
        this.communicator = communicator;
        btnOk.setText(positive);
        btnCancel.setText(negative);
        // The base dialog's cancel button is made visible here because a question needs both
        // answers.
        btnCancel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dismissed before the callback, so the communicator may open another dialog.
        dismiss();
        // Any click other than on btnOk answers false.
        communicator.onActionComplete(view == btnOk);
    }
}
