/*
 * Builds a title-less dialog from dialog_message and exposes its title, message and two buttons to
 * subclasses. Both buttons report to this one onClick, so a subclass overrides only that method to
 * decide what each button does. Here, any click closes the dialog.
 */
package com.caldedex.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.caldedex.R;

/** A message dialog: title, message and an OK button that closes it. */
public class CustomDialog extends Dialog implements View.OnClickListener {

    protected TextView tvTitle, tvMessage;
    protected Button btnOk, btnCancel;

    public CustomDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        tvTitle = findViewById(R.id.dialog_tv_title);
        tvMessage = findViewById(R.id.dialog_tv_message);
        btnOk = findViewById(R.id.dialog_btn_ok);
        btnCancel = findViewById(R.id.dialog_btn_cancel);
        // Both buttons are routed to this dialog, so subclass overrides of onClick see every
        // button press.
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * A String argument selects this method over Dialog's setTitle(CharSequence), and the text
     * goes into the layout's own title view.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
