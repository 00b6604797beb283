/*
 * Shows the user tab: links to an about screen, a website and feedback, plus one button whose look
 * and action follow the sign-in state. onResume reads UserInfo and rewires that button each time
 * the fragment returns to the foreground, so a sign-in completed in LoginActivity shows up on
 * return. Feedback is opened only when signed in; otherwise a toast is shown.
 */
package com.brivanix.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.android.R;
import com.brivanix.android.model.UserInfo;

public class UserFragment extends Fragment
{
    private Button loginBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // Kept as a field because onResume and the state setters restyle and rebind it after the
        // view exists.
        loginBtn = (Button) view.findViewById(R.id.loginBtn);

        TextView aboutUsTv = (TextView) view.findViewById(R.id.aboutUsTv);
        aboutUsTv.setOnClickListener(v -> startActivity(new Intent(getContext(), AboutUsActivity.class)));

        TextView websiteTv = (TextView) view.findViewById(R.id.websiteTv);
        Uri uri = Uri.parse("http://company.example/");
        websiteTv.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, uri)));

        TextView feedbackTv = (TextView) view.findViewById(R.id.feedback);
        // The sign-in check runs at click time, not when the view is built, so it reflects the
        // current state.
        feedbackTv.setOnClickListener(v -> {
            if (UserInfo.isSigned())
                startActivity(new Intent(getContext(), FeedbackActivity.class));
            else
                Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (UserInfo.isSigned()) {
            setStateSigned();
        }
        else {
            setStateUnsigned();
        }
    }

    private void setStateUnsigned()
    {
        loginBtn.setBackgroundResource(R.drawable.bg_solid_blue_button);
        loginBtn.setText(getResources().getString(R.string.login));
        loginBtn.setOnClickListener(v -> startActivity(new Intent(getContext(), LoginActivity.class)));
    }

    private void setStateSigned()
    {
        loginBtn.setBackgroundResource(R.drawable.bg_solid_red_button);
        loginBtn.setText(getResources().getString(R.string.logout));
        // After logout the button switches to the unsigned style right away, without waiting for
        // the next onResume.
        loginBtn.setOnClickListener(v -> {
            UserInfo.logout();
            setStateUnsigned();
        });
    }

}
