/*
 * Lists the signed-in account's tickets and, if UserInfo does not yet record a check-in, polls the
 * check-in status until it does. onCreate sets up the toolbar and then calls init, which fetches
 * the tickets off the main thread and adds one row per ticket; each row downloads its own image
 * separately. The polling subscription is kept in sub so that handleCheckInState can stop it on
 * the first checked-in answer and offer the way on to AgendaActivity. Every stream is bound to the
 * activity lifecycle, so results arriving after destruction are dropped.
 */
package com.brivanix.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.android.BlnApp;
import com.brivanix.android.R;
import com.brivanix.android.beans.CheckInStatusBean;
import com.brivanix.android.beans.TicketBean;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.model.httpagent.BlnService;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TicketsActivity extends RxAppCompatActivity
{
    private LinearLayout ticketsList;
    private LayoutInflater inflater;
    /**
     * Holds the interval subscription. It is assigned only in pollingCheckInState, and
     * handleCheckInState is only reached from that polling, so sub is set whenever it is read
     * there.
     */
    private Subscription sub;
    private OkHttpClient okHttpClient;
    private BlnService blnService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);
        initToolbar();
        init();
    }

    private void init()
    {
        okHttpClient = BlnApp.getAppComponent().getOkHttpClient();
        blnService = BlnAgent.getInstance().getBlnService();
        ticketsList = (LinearLayout) findViewById(R.id.ticketsList);
        inflater = LayoutInflater.from(this);

        // The request runs on the io scheduler, and the rows are added on the main thread because
        // views may only be touched there. Polling starts only after the list is built, so a
        // failed ticket fetch also means no polling.
        blnService.getTickets(UserInfo.getAccountId(), 41).map(userTicket -> userTicket.getTickets()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle()).subscribe(tickets -> {
            for (TicketBean ticket : tickets) {
                addTicket(ticket);
            }

            if (!UserInfo.isTicketChecked()) {
                pollingCheckInState();
            }
        }, throwable -> throwable.printStackTrace());
    }

    // Queries the check-in status every 3 seconds until the user is checked in
    private void pollingCheckInState()
    {
        // The initial delay of 0 makes the first status request go out at once, then every 3
        // seconds. Each tick starts its own request without waiting for the previous one, so
        // several answers can be pending at the same time.
        sub = Observable.interval(0, 3, TimeUnit.SECONDS).compose(this.bindToLifecycle()).subscribe(tick -> {
            blnService.getCheckInStatus(UserInfo.getAccountId(), 41).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle()).subscribe(checkInStatus -> handleCheckInState(checkInStatus),
                    throwable -> throwable.printStackTrace());
        });
    }

    /**
     * Both stored flags are overwritten on every answer, including answers that are not checked
     * in, so UserInfo tracks the latest status seen.
     */
    final void handleCheckInState(CheckInStatusBean checkInStatus)
    {
        UserInfo.putTicketChecked(checkInStatus.isCheckedIn());
        UserInfo.putPhoneChecked(checkInStatus.isCategoryMember());

        // Requests still in flight when the interval has ended answer too; only the first success
        // shows the dialog.
        if (checkInStatus.isCheckedIn() && !sub.isUnsubscribed()) {
            // Unsubscribing before building the dialog stops further ticks and makes the
            // isUnsubscribed check false for any later answers.
            sub.unsubscribe();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("已成功签到");
            builder.setPositiveButton("确定", (dialog, which) -> {
                // Finishing after starting AgendaActivity removes this screen from the back stack.
                startActivity(new Intent(this, AgendaActivity.class));
                finish();
            });
            builder.create().show();
        }

    }

    private void addTicket(TicketBean ticket)
    {
        // The row is inflated without a parent and then added directly. Rows appear in the order
        // the tickets arrive.
        View view = inflater.inflate(R.layout.item_ticket_list, null);
        ticketsList.addView(view);

        TextView typeTv = (TextView) view.findViewById(R.id.typeTv);
        typeTv.setText(ticket.getTicketType());
        ImageView ticketImg = (ImageView) view.findViewById(R.id.ticketImg);
        // Downloads the ticket image on the io thread and shows it on the main thread
        Observable.just(ticket.getTicketUrl()).map(url -> new Request.Builder().url(url).build()).map(request -> {
            Response response = null;
            try {
                response = okHttpClient.newCall(request).execute();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }).map(response -> response.body()).map(body -> {
            // Try-with-resources closes the response body once the stream is decoded, whether or
            // not decoding succeeds.
            try (ResponseBody closed = body) {
                return BitmapFactory.decodeStream(closed.byteStream());
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle()).subscribe(bitmap -> {
                    ticketImg.setImageBitmap(bitmap);
                }, throwable -> throwable.printStackTrace());
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar is guarded because getSupportActionBar can return null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("大会签到");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Even after handling home, the superclass result is returned rather than true.
        return super.onOptionsItemSelected(item);
    }
}
