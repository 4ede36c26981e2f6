/*
 * Checks an email and password entered on a sign-in screen, posts them to the server through
 * Network, and on success stores the returned profile in Prefs before navigating. onClick
 * dispatches three controls: back goes to LoginFragment, forgot-password goes to
 * ForgotPasswordFragment, and sign-in validates and then calls login. After the request, the
 * server's response text is shown in a CustomDialog; a parse failure shows a fixed message
 * instead. The screen reached after success depends on the back-history value in Prefs.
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

public class SignInFragment extends Fragment implements View.OnClickListener {

    TextView tv_signin, login_tv_forgot_password;
    EditText login_et_email, login_et_password;
    ImageView login_img_back;

    public SignInFragment() {
    }
    
    public static SignInFragment newInstance() {
        SignInFragment fragment = new SignInFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        findViewById(view);
        // Listeners are set after findViewById, because the fields stay null until then.
        login_img_back.setOnClickListener(this);
        tv_signin.setOnClickListener(this);
        login_tv_forgot_password.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        tv_signin = (TextView) view.findViewById(R.id.tv_signin);
        login_et_email = (EditText) view.findViewById(R.id.login_et_email);
        login_et_password = (EditText) view.findViewById(R.id.login_et_password);
        login_img_back = (ImageView) view.findViewById(R.id.login_img_back);
        login_tv_forgot_password = (TextView) view.findViewById(R.id.login_tv_forgot_password);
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
        // The fragment is the listener for all three controls, and the view id picks the action.
        switch (view.getId()) {
            case R.id.login_img_back: 
                   ((MainActivity)getActivity()).changeFragment(1000,"",  new LoginFragment());
                break;
            case R.id.login_tv_forgot_password:
                ((MainActivity)getActivity()).changeFragment(1000,"",  new ForgotPasswordFragment());
                break;
            case R.id.tv_signin:
                String email = login_et_email.getText().toString().trim();
                String password = login_et_password.getText().toString().trim();

                // The checks run in order and the first failure wins; for example, a blank email
                // reports only the missing email, even when the password is also blank. The length
                // check means a trimmed password of five characters is rejected and one of six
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

                // A null message means every check passed, and only then is a request sent.
                if (message != null) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage(message);
                    dialog.show();
                } else {
                    login(email, password);
                }
                break;
        }
    }

    /**
     * email is final because the response callback stores it in Prefs after the request returns.
     */
    private void login(final String email, String password) {
        Map<String, String> p = new HashMap<>();
        p.put("action", Network.M_SIGN_IN);
        p.put("email_address", email);
        p.put("password", password);
        p.put("subscribe", "0");
        // The same device id from Prefs is sent as both device_id and device_token.
        p.put("device_id", Prefs.getDeviceId(getActivity()));
        p.put("device_token", Prefs.getDeviceId(getActivity()));
        
        p.put("mobile_type", "1");
        // The currency stored in Prefs is sent along with the credentials.
        p.put("cur", new Prefs(getActivity()).getCurrency());

        new Network(getActivity()).execute(p, new VResponse() {
            @Override
            public void output(String json) {
                try {
                    JSONObject jObj = new JSONObject(json);
                    boolean res = Boolean.parseBoolean(jObj.getString("result"));
                    if (res) {
                        Prefs prefs = new Prefs(getActivity());
                        // A non-numeric user_id throws here. The catch then skips the profile
                        // save and the navigation, and shows its own message.
                        prefs.setUserId(Integer.parseInt(jObj.getString("user_id")));
                        prefs.setEmail(email);
                        // country_id must also parse as an integer; otherwise the catch below
                        // treats the response as a failure.
                        prefs.setUserInfo(jObj.getString("first_name"),
                                jObj.getString("last_name"),
                                jObj.getString("default_address_id"),
                                jObj.getString("telephone"), 
                                jObj.getString("profile_img"), 
                                Integer.parseInt(jObj.getString("country_id")),
                                jObj.getString("country_name"));
                        
                        // "back_to_cart" in the back history returns to the cart; any other value
                        // goes to the account screen.
                        if(new Prefs(getActivity()).getBackHistory().equals("back_to_cart")){
                            ((MainActivity) getActivity()).backTO(getActivity(), new CartFragment());
                        } else {
                            ((MainActivity) getActivity()).backTO(getActivity(), new MyAccountFragment());
                        }
                    }
                    // This dialog runs after both outcomes, so the server's response text still
                    // appears after a successful navigation.
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage(jObj.getString("response"));
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An id stored before the failing field does not leave the customer signed in.
                    new Prefs(getActivity()).setUserId(0);
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Sign in could not be completed, please try again.");
                    dialog.show();
                }
            }
        });
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
