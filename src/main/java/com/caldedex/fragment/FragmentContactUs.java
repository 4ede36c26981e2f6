/*
 * Shows a contact screen with three rows: call, email and help chat. On creation it installs a
 * toolbar layout through MainActivity.changeToolbar, and binds that toolbar's back arrow. The back
 * arrow returns to MoreDetailsFragment when the fragment was given arguments, and uses a plain
 * back navigation otherwise. The call row asks for call permission through MarshMallowPermission
 * and opens CustomDialogCall once it is granted. The email row opens a chooser for a mail
 * addressed to the email string resource. The help row opens ChatFragment with "flag" set.
 */
package com.caldedex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.CustomDialogCall;
import com.caldedex.classes.MarshMallowPermission;
import com.caldedex.classes.ToolbarActionListener;

public class FragmentContactUs extends Fragment implements View.OnClickListener {

    LinearLayout lineCall,lineEmail,lineHelp;
    private OnFragmentInteractionListener mListener;

    public FragmentContactUs() {
        // Required empty public constructor
    }

    public static FragmentContactUs newInstance() {
        FragmentContactUs fragment = new FragmentContactUs();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contactus, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_currency, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                LinearLayout back = (LinearLayout) toolbar.findViewById(R.id.currency_img_backarrow);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored boolean is never used; only whether arguments exist picks the
                        // route, so a Bundle holding "flag" false still leads to
                        // MoreDetailsFragment.
                        try {
                            // Throws when no arguments were passed, falling back to a plain back navigation
                            getArguments().getBoolean("flag");
                            ((MainActivity)getActivity()).backTO(getActivity(), new MoreDetailsFragment());
                        } catch (Exception e) {
                            ((MainActivity)getActivity()).backTO(getActivity());
                        }
                    }
                });
            }
        });
        // Binding happens after the toolbar setup but must stay before the three
        // setOnClickListener calls, which need the fields set.
        findViewById(rootView);
        lineCall.setOnClickListener(this);
        lineEmail.setOnClickListener(this);
        lineHelp.setOnClickListener(this);
        return rootView;
    }

    private void findViewById(View rootView) {
        lineCall = (LinearLayout) rootView.findViewById(R.id.lineCall);
        lineEmail = (LinearLayout) rootView.findViewById(R.id.lineEmail);
        lineHelp = (LinearLayout) rootView.findViewById(R.id.lineHelp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lineCall:
                try {
                    MarshMallowPermission permission = new MarshMallowPermission(getActivity());
                    // When the permission is missing, this branch only requests it and does not
                    // open the call dialog.
                    if(!permission.checkPermissionForCall()) {
                        permission.requestPermissionForCall(true);
                    }else{
                        new CustomDialogCall(getActivity()).show();
                    }
                } catch (Exception e) {
                    // Any exception from the permission helper or the dialog is logged here, so
                    // the tap ends with nothing shown.
                    e.printStackTrace();
                }
                break;
            case R.id.lineEmail:
                Intent i = new Intent(Intent.ACTION_SEND);
                // The "message/rfc822" MIME type limits the chooser to apps that handle email
                // messages.
                i.setType("message/rfc822");
                // EXTRA_EMAIL takes a String array of recipients, here a single address from
                // resources.
                i.putExtra(Intent.EXTRA_EMAIL  ,new String[] { getResources().getString(R.string.email) });
                try {
                    // If no app can take the intent, the ActivityNotFoundException is caught and a
                    // toast is shown, so the screen stays open.
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "There are no email clients installed.", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.lineHelp:
                Fragment f = new ChatFragment();
                Bundle bundle = new Bundle();
                // "flag" true is put in ChatFragment's arguments before the swap under code 1100.
                bundle.putBoolean("flag", true);
                f.setArguments(bundle);
               ((MainActivity)getActivity()).changeFragment(1100,"",f);
                break;
        }
    }

    /**
     * Forwards the Uri only when mListener is non-null; onDetach sets it back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Callback a host can implement to receive a Uri from this fragment through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
