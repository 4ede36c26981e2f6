/*
 * Builds the help screen and sends its text as an SMS. onCreateView inflates the layout, gives the
 * activity's toolbar the title Help and a back action, and wires Send to sendMessage. sendMessage
 * reads the stored phone numbers on each tap, builds an SMS-to intent for the first one with the
 * typed text as the body, and starts it. The back action reads the fragment's arguments only when
 * it is tapped.
 */
package com.caldedex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;

import java.util.List;

/**
 * Help screen: the customer types a message and Send hands it to a messaging app, addressed to
 * the shop's first phone number. Back returns to Contact Us when opened from there (arg "flag"
 * true), else home.
 */
public class ChatFragment extends Fragment {

    EditText chat_et_message;
    Button chat_btn_send;

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Help");
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fragment created without arguments has null arguments, so the null
                        // check keeps that case on the plain backTO branch; a bundle without the
                        // "flag" key also reads as false.
                        if (getArguments() != null && getArguments().getBoolean("flag")) {
                            Fragment fragment = new FragmentContactUs();
                            Bundle bundle = new Bundle();
                            // Contact Us is rebuilt with the same flag true that
                            // MoreDetailsFragment gives it, so it gets the arguments it had when
                            // opened from the More tab.
                            bundle.putBoolean("flag", true);
                            fragment.setArguments(bundle);
                            ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                        } else {
                            ((MainActivity) getActivity()).backTO(getActivity());
                        }
                    }
                });
            }
        });

        chat_et_message = view.findViewById(R.id.chat_et_message);
        chat_btn_send = view.findViewById(R.id.chat_btn_send);
        chat_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        return view;
    }

    private void sendMessage() {
        // The numbers are read on every tap, so a number stored after the screen opened is still
        // used.
        List<String> numbers = new Prefs(getActivity()).getPhoneNumbers();
        // With an empty list the number is an empty string, so the URI is just "smsto:" and the
        // intent carries no recipient but still opens with the body.
        String number = numbers.isEmpty() ? "" : numbers.get(0);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // sms_body is the extra that messaging apps read as the prefilled text. Trimming drops
        // leading and trailing spaces, and an empty field still sends an empty body.
        intent.putExtra("sms_body", chat_et_message.getText().toString().trim());
        // startActivity throws ActivityNotFoundException when no app handles ACTION_SENDTO for an
        // smsto URI; catching it shows a short toast instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity().getApplicationContext(), "There is no messaging app installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
