/*
 * Builds the conference home screen: a titled toolbar, a check-in button, and a banner image and
 * agenda button that both open AgendaActivity. The check-in button routes by UserInfo state: a
 * user who is not signed in gets a dialog offering LoginActivity, a signed-in user with an
 * unverified phone gets one offering CheckInActivity, and anyone else goes straight to
 * TicketsActivity. onResume relabels the button from the ticket-checked flag, so a check-in done
 * in another activity shows once the user returns.
 */
package com.brivanix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.brivanix.android.R;
import com.brivanix.android.model.UserInfo;
import com.trello.rxlifecycle.components.support.RxFragment;

public class SummitFragment extends RxFragment {

    /**
     * Kept as a field because onResume relabels it; onResume runs after onCreateView, so init has
     * already assigned it.
     */
    private Button checkInBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_summit, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * init component
     */
    private void init(View rootView) {

        // Initialize toolbar.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.summit_fragment_title));

        checkInBtn = (Button) rootView.findViewById(R.id.checkInBtn);
        Button agendaBtn = (Button) rootView.findViewById(R.id.agendaBtn);
        ImageView bannerImg = (ImageView) rootView.findViewById(R.id.bannerImg);

        checkInBtn.setOnClickListener((view)->
        {
            // Order matters: sign-in is checked first, so a user who is not signed in never sees
            // the phone-verification prompt.
            if(!UserInfo.isSigned())
            {
                // 用户没有登录
                showAlertDialog("", "你还没有登录，无法签到", "去登录", LoginActivity.class);
            }
            else if(!UserInfo.isPhoneChecked())
            {
                // 用户未验证电话号码
                showAlertDialog("", "你还不是大会用户，无法签到", "去验证", CheckInActivity.class);
            }
            else
                {
                    startActivity(new Intent(getContext(), TicketsActivity.class));
                }
        });

        // 跳转到议程。
        bannerImg.setOnClickListener((view)->
        {
            startActivity(new Intent(getContext(), AgendaActivity.class));
        });
        agendaBtn.setOnClickListener((view)->
        {
            startActivity(new Intent(getContext(), AgendaActivity.class));
        });
    }

    /**
     * 检查用户是否已签到，如果已经签过了，将签到按钮置已签到状态
     */
    private void checkUserState() {
        // Only the label changes; the button stays clickable, and its click handler never reads
        // the ticket-checked flag.
        if(UserInfo.isTicketChecked())
        {
            checkInBtn.setText("已签到");
        }
        else
            {
                checkInBtn.setText("签到");
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次fragment显示时，检测用户状态
        checkUserState();
    }

    /**
     * 展示确认对话框，显示错误信息供用户确认
     */
    private void showAlertDialog(String title, String message, String posBtnText, Class nextActivity) {
        // The positive button starts whichever activity class the caller passes; the negative
        // button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(posBtnText, (dialog, which) ->
        {
            startActivity(new Intent(getContext(), nextActivity));
        });

        // The empty listener leaves the dialog's default dismissal on button press as the only
        // effect.
        builder.setNegativeButton("取消", (dialog, which) -> {});
        builder.create().show();
    }
}
