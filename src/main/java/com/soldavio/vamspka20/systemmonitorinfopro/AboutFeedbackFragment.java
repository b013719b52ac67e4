/*
 * Builds a tab that shows where screen captures are stored, animates a logo when started, opens a
 * mail composer from its button and lets the user hide the tab through a switch. The title travels
 * in the fragment arguments so onCreate can read it back after re-creation. Two static flags are
 * shared by every instance: feedbackPending is raised in onCreate and cleared by any touch on the
 * switch, and shouldPromptFeedback lets only the first such touch save the hide preference and
 * remove the tab from ActivityMain's pager adapter.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AboutFeedbackFragment extends Fragment {

    View rootView;
    /**
     * Holds this instance so the anonymous touch listener can hand it to removeFragment, which
     * finds the adapter entry by equality.
     */
    AboutFeedbackFragment self;
    String title;
    public static boolean feedbackPending = false;
    public static boolean shouldPromptFeedback = true;

    /**
     * Used by the framework when it re-creates the fragment, e.g. after a rotation; the title comes
     * back from the arguments.
     */
    public AboutFeedbackFragment() {
    }

    /**
     * Keeps the title in the field and in the arguments bundle; onCreate overwrites the field from
     * the bundle, so the bundle is the copy that survives re-creation.
     */
    public AboutFeedbackFragment(String title) {
        this.title = title;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        self = this;
        title = getArguments().getString("title");
        feedbackPending = true;
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment_info_feedback, parent, false);

        Switch hideAboutSwitch = rootView.findViewById(R.id.switchHideAbout);
        if(hideAboutSwitch != null) {
            hideAboutSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    AboutFeedbackFragment.feedbackPending = false;
                    // True only until the first touch handled here, since the flag is cleared
                    // below; later touches, on this or a new instance, only clear feedbackPending.
                    if(shouldPromptFeedback) {
                        // Remember the choice and remove this tab
                        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putBoolean("HideAboutFeedBack", true);
                        edit.apply();

                        ActivityMain.instance.pagerAdapter.removeFragment(self, title);
                    }

                    shouldPromptFeedback = false;
                    // Returning false leaves the event unconsumed, so the switch still handles the
                    // touch as it normally would.
                    return false;
                }
            });
        }


        // Get a System Monitor Pro folder name
        String exStoragePath = Environment.getExternalStorageDirectory() + "/SystemMonitorPro";
        // The path is the external storage root plus a fixed folder name, shown as text; nothing
        // here creates the folder.
        TextView screenCaptureTextView = rootView.findViewById(R.id.textView8);
        screenCaptureTextView.setText("* Screen Capture: Store at \n\"" + exStoragePath + "\"");

        // Send an email to developer (Send Email only)
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendEmail;
                try {
                    sendEmail = new Intent(Intent.ACTION_SEND);
                    String[] recipients = {"feedback@app.example"};
                    sendEmail.setType("message/rfc822");
                    // Binding the intent to one package makes startActivity throw when that app is
                    // not installed, which sends control to the catch block.
                    sendEmail.setPackage("com.google.android.gm");
                    // Set a mail address
                    sendEmail.putExtra(Intent.EXTRA_EMAIL, recipients);
                    // Set a title of mail
                    sendEmail.putExtra(Intent.EXTRA_SUBJECT, "[SystemMonitorInfoPRO] Feedback and Contribute For The App");
                    // Set a body of mail
                    sendEmail.putExtra(Intent.EXTRA_TEXT, "Please write your thought below. Thank you very much.\n");

                    startActivity(sendEmail);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fallback opens a web compose page in whatever app handles the URI; the
                    // recipient, subject and body set above are not carried over.
                    sendEmail = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mail.google.com/mail/u/0/#inbox?compose=new"));
                    startActivity(sendEmail);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both views exist only after onCreateView has inflated rootView.
        final View logo = rootView.findViewById(R.id.imageViewAboutFeedbackLogo);
        final View smile = rootView.findViewById(R.id.imageViewSmile);

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Animation animationLogo = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_about_feedback_zoom_logo);
                    logo.setAnimation(animationLogo);
            }
        });

        // One Animation instance drives both views, so logo and smile move together; a later logo
        // tap replaces the logo's animation with the zoom one.
        Animation animationLogo = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_about_feedback_move_logo);
        logo.setAnimation(animationLogo);
        smile.setAnimation(animationLogo);
    }
}
