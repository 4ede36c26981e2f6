/*
 * Registers a new account from an email and password, and hides the activity toolbar when its view
 * is created. onClick either goes back to LoginFragment or runs the same ordered checks as sign-in
 * before calling register, which posts the request through Network. On a true result, the returned
 * user id and the email are saved to Prefs, and navigation goes to the cart or to the account
 * screen depending on the back history. The server's response text is then shown in a dialog; a
 * parse failure shows a fixed message instead.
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
import com.caldedex.classes.Prefs;
import com.caldedex.classes.VResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpFragment extends Fragment implements View.OnClickListener {

    TextView tv_signin;
    EditText login_et_email, login_et_password;
    ImageView login_img_back;

    public SignUpFragment() {
    }
    
    public static SignUpFragment newInstance() {
        SignUpFragment fragment = new SignUpFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
        // The listeners below need these fields bound first.
        findViewById(view);
        login_img_back.setOnClickListener(this);
        tv_signin.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        tv_signin = (TextView) view.findViewById(R.id.tv_signin);
        login_et_email = (EditText) view.findViewById(R.id.login_et_email);
        login_et_password = (EditText) view.findViewById(R.id.login_et_password);
        login_img_back = (ImageView) view.findViewById(R.id.login_img_back);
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
        // The fragment handles both controls, and the view id picks the action.
        switch (view.getId()) {
            case R.id.login_img_back:
                   ((MainActivity)getActivity()).changeFragment(1000,"",  new LoginFragment());
                break;
            case R.id.tv_signin:
                String email = login_et_email.getText().toString().trim();
                String password = login_et_password.getText().toString().trim();

                // The checks run in order: the first failure is shown and nothing is sent. A
                // trimmed password needs at least six characters, so five is rejected and six
                // passes.
                String message = null;
                if (TextUtils.isEmpty(email))
                    message = "Please enter email address";
                else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                    message = "Please enter valid email address";
                else if (TextUtils.isEmpty(password))
                    message = "Please enter password";
                else if (password.length() <= 5)
                    message = "Password must be greater then six characters";

                if (message != null) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage(message);
                    dialog.show();
                } else {
                    register(email, password);
                }
                break;
        }
    }

    /**
     * email is final so the response callback can store it after the request returns.
     */
    private void register(final String email, String password) {
        Map<String, String> p = new HashMap<>();
        p.put("action", Network.M_SIGN_UP);
        
        // This screen collects only an email and password, so names and telephone go as empty
        // strings and country_id as "0".
        p.put("firstname", "");
        p.put("lastname", "");
        p.put("email_address", email);
        p.put("password", password);
        p.put("subscribe", "0");
        // Only device_token is sent here, with no device_id and no currency.
        p.put("device_token", Prefs.getDeviceId(getActivity()));
        p.put("mobile_type", "1");
        
        p.put("telephone", "");
        p.put("country_id", "0");

        new Network(getActivity()).execute(p, new VResponse() {
            @Override
            public void output(String json) {
                try {
                    JSONObject jObj = new JSONObject(json);
                    // Only a case-insensitive "true" in result counts as success.
                    boolean res = Boolean.parseBoolean(jObj.getString("result"));
                    if (res) {
                        Prefs prefs = new Prefs(getActivity());
                        // A non-numeric user_id throws and skips the navigation; the catch shows its
                        // own message. Only the id and email are stored; no other profile fields
                        // are set.
                        prefs.setUserId(Integer.parseInt(jObj.getString("user_id")));
                        prefs.setEmail(email);
                        
                        // "back_to_cart" in the back history returns to the cart; any other value
                        // goes to the account screen.
                        if(new Prefs(getActivity()).getBackHistory().equals("back_to_cart")){
                            ((MainActivity) getActivity()).backTO(getActivity(), new CartFragment());
                        } else {
                            ((MainActivity) getActivity()).backTO(getActivity(), new MyAccountFragment());
                        }
                    }
                    // This dialog runs after both outcomes, including after navigation on success.
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage(jObj.getString("response"));
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure to parse the JSON or a number ends here, with a fixed message in
                    // place of the server's text.
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Sign up could not be completed, please try again.");
                    dialog.show();
                }
            }
        });
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
