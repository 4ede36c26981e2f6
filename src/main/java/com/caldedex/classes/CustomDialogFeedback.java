/*
 * A message dialog whose button press closes it and then reports success to the callback.
 */
package com.caldedex.classes;

import android.content.Context;
import android.view.View;

import com.caldedex.interfaces.DialogCallback;

/** A message dialog whose OK button closes it and calls DialogCallback.success(). */
public class CustomDialogFeedback extends CustomDialog {

    private DialogCallback callback;

    public CustomDialogFeedback(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Both buttons of the base dialog are routed here, so either one closes the dialog and
        // calls success().
        dismiss();
        callback.success();
    }
}
