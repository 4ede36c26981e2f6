/*
 * Shows a password-recovery screen with an email field, a reset button and a back arrow, and hides
 * the host activity's toolbar while it is shown. Pressing reset trims and checks the email text.
 * If the text is empty or not shaped like an email address, a CustomDialog shows an error.
 * Otherwise the address is posted through Network with the forgot-password action. The Network
 * callback parses the JSON reply, returns to SignInFragment when "result" is true, and shows the
 * server's "response" text in a dialog. If parsing fails, a fixed retry message is shown instead.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.Network;
import com.caldedex.classes.VResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

    ImageView back_img;
    EditText login_et_email;
    TextView tv_reset_password;


    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
        // Views must be bound before the two listeners below are set, or those calls would hit
        // null fields.
        findViewById(rootView);
        tv_reset_password.setOnClickListener(this);
        back_img.setOnClickListener(this);
        return rootView;
    }

    /**
     * Caches the three views from the inflated layout in fields, because onClick reads the email
     * text through login_et_email rather than looking it up again.
     */
    private void findViewById(View rootView) {
        tv_reset_password = (TextView) rootView.findViewById(R.id.tv_reset_password);
        back_img = (ImageView) rootView.findViewById(R.id.back_img);
        login_et_email = (EditText) rootView.findViewById(R.id.login_et_email);
    }


    public void onButtonPressed(Uri uri) {


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset_password:
                String strEmail = login_et_email.getText().toString().trim();
                // msg stays null only when both checks pass, so a non-null value both selects the
                // error dialog and supplies its text.
                String msg = null;
                if (TextUtils.isEmpty(strEmail))
                    msg = "Please enter email address";
                else if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches())
                    msg = "Please enter valid email address";

                if (msg != null) {
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle(getResources().getString(R.string.dialog_title));
                    customDialog.setMessage(msg);
                    customDialog.show();
                }else{
                    recoverPassword(strEmail);
                }
                break;
            // The back arrow swaps in a new SignInFragment under code 1000, while a successful
            // reset uses code 400.
            case R.id.back_img:
                ((MainActivity) getActivity()).changeFragment(1000, "", new SignInFragment());
                break;
        }

    }

    /**
     * Builds the form fields for the request: the action name from Network and the already
     * validated address under "email_address".
     */
    private void recoverPassword(String strEmail) {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_FORGOT_PASSWORD);
        map.put("email_address",strEmail);

        Network network = new Network(getActivity());
        network.execute(map, new VResponse() {
            @Override
            public void output(String output) {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    // "result" is read as a string and parsed with Boolean.parseBoolean, so only
                    // "true" in any letter case counts as success; a value such as "1" is treated
                    // as failure.
                    boolean result = Boolean.parseBoolean(jsonObject.getString("result"));
                    if (result) {
                        ((MainActivity)getActivity()).changeFragment(400,"",new SignInFragment());
                    }
                    // The server message is shown whether or not the screen just switched to
                    // sign-in, so the user sees the reply in both cases.
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage(jsonObject.getString("response"));
                    dialog.show();
                } catch (Exception e) {
                    // This catches non-JSON output and a missing "result" or "response" key alike,
                    // and they all get the same generic message.
                    e.printStackTrace();
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Password reset could not be completed, please try again.");
                    dialog.show();
                }
            }
        });
    }
}
