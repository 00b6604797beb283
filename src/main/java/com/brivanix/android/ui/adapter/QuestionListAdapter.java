/*
 * Displays a RecyclerView list whose first row is a header with a text field and a submit button,
 * followed by one row per QuestionBean. getItemViewType and getItemCount reserve position 0 for
 * the header, so item binding reads the question at position minus one. Button taps go to optional
 * listeners that the owner sets, and the header's edit-text focus is copied into a flag that
 * isEtHasFocus reads. Each item row loads its avatar through the shared OkHttpClient on an IO
 * thread. That load is tied to the RxFragment's lifecycle and stored on the holder, so rebinding
 * the row cancels the earlier load.
 */
package com.brivanix.android.ui.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.android.BlnApp;
import com.brivanix.android.R;
import com.brivanix.android.beans.QuestionBean;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fragment whose lifecycle bounds every avatar subscription through bindToLifecycle.
     */
    private RxFragment life;
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    private List<QuestionBean> questions;
    private OkHttpClient okHttpClient;
    /**
     * Written only by the header's focus listener; it stays false until the header's edit text
     * gains focus.
     */
    private boolean etHasFocus;
    private OnSubmitQuestionButtonClickedListener onSubmitQuestionButtonClickedListener;
    private OnSupportQuestionButtonClickedListener onSupportQuestionButtonClickedListener;

    public QuestionListAdapter(RxFragment life) {
        // Starts with an empty ArrayList, so addQuestions can append before any list has been set.
        this(life, new ArrayList<>());
    }

    public QuestionListAdapter(RxFragment life, List<QuestionBean> questions) {
        this.life = life;
        this.questions = questions;
        etHasFocus = false;
        // Fetched once from the app component and reused for every avatar request this adapter
        // makes.
        okHttpClient = BlnApp.getAppComponent().getOkHttpClient();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than VIEW_TYPE_ITEM yields a header holder.
        return viewType == VIEW_TYPE_ITEM ?
                new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_question_list, parent, false)) :
                new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_question_list_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, matching the types that onCreateViewHolder built for each
        // view type.
        if (holder instanceof HeaderViewHolder) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, position);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, position);
        }
    }

    private void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Listeners are reattached on every bind, so the flag follows whichever header view last
        // gained or lost focus.
        holder.questionEt.setOnFocusChangeListener((v, hasFocus) -> etHasFocus = hasFocus);
        holder.submitBtn.setOnClickListener(v -> {
            if (onSubmitQuestionButtonClickedListener != null) {
                // The listener gets both views, so reading the typed text and changing the button
                // are left to it.
                onSubmitQuestionButtonClickedListener.onSubmitQuestionButtonClicked(holder.submitBtn, holder.questionEt);
            }
        });
    }

    private void onBindItemViewHolder(ItemViewHolder holder, int position) {
        // position 0 is the header, so items are shifted by one
        QuestionBean question = questions.get(position - 1);
        // A liked count of 12, for example, is shown as "12人".
        String heat = question.getLikedCount() + "人";
        holder.heatTv.setText(heat);
        holder.questionTv.setText(question.getQuestion());
        holder.nameTv.setText(question.getAccount().getNickname());
        holder.timeTv.setText(question.getCreateTime());
        initSupportBtn(holder, question);

        // download and decode the avatar off the main thread; a reused row drops its earlier
        // avatar and download
        String url = question.getAccount().getAvatar();
        holder.headImg.setImageDrawable(null);
        if (holder.avatarSubscription != null) {
            holder.avatarSubscription.unsubscribe();
        }
        // The chain builds the request, executes it, decodes the body and posts the bitmap to the
        // main thread. The lifecycle binding ends the subscription at the matching fragment
        // lifecycle event, so a finished fragment's rows are no longer updated.
        holder.avatarSubscription = Observable.just(url)
                .map(s -> new Request.Builder().url(s).build())
                .map(request -> okHttpClient.newCall(request))
                .map(call -> {
                    // If execute throws, null is returned and the next map fails on it. The error
                    // callback then receives that failure and headImg stays empty.
                    Response response = null;
                    try {
                        response = call.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return response;
                })
                .map(response -> {
                    // try-with-resources closes the response once decoding finishes or throws.
                    try (Response closed = response) {
                        return BitmapFactory.decodeStream(closed.body().byteStream());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(life.bindToLifecycle())
                .subscribe(bitmap -> holder.headImg.setImageBitmap(bitmap),
                        throwable -> throwable.printStackTrace());
    }

    private void initSupportBtn(ItemViewHolder holder, QuestionBean question) {
        // The holder and question are handed over so the listener can update this row, for example
        // through getSupportBtn.
        holder.supportBtn.setOnClickListener(v -> {
            if (onSupportQuestionButtonClickedListener != null) {
                onSupportQuestionButtonClickedListener.onSupportQuestionButtonClicked(holder, question);
            }
        });
        // An already-liked question gets a non-clickable button labelled "已顶"; rows are reused,
        // so any other question gets the clickable "顶起" back.
        if (question.isLiked()) {
            holder.supportBtn.setClickable(false);
            holder.supportBtn.setText("已顶");
        } else {
            holder.supportBtn.setClickable(true);
            holder.supportBtn.setText("顶起");
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header; an empty question list still gives a count of 1, showing
        // only the header.
        return questions.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position maps to questions.get(position - 1)
        // when bound.
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    public boolean isEtHasFocus() {
        return etHasFocus;
    }

    public void setQuestions(List<QuestionBean> questions) {
        // Replaces the list reference, and later item binds read from the new list.
        this.questions = questions;
    }

    public void addQuestions(List<QuestionBean> questions) {
        // Appends into whatever list is currently held, which is the same object the caller passed
        // to the constructor or setQuestions.
        this.questions.addAll(questions);
    }

    public void setOnSubmitQuestionButtonClickedListener(OnSubmitQuestionButtonClickedListener onSubmitQuestionButtonClickedListener) {
        this.onSubmitQuestionButtonClickedListener = onSubmitQuestionButtonClickedListener;
    }

    public void setOnSupportQuestionButtonClickedListener(OnSupportQuestionButtonClickedListener onSupportQuestionButtonClickedListener) {
        this.onSupportQuestionButtonClickedListener = onSupportQuestionButtonClickedListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImg;
        private TextView nameTv;
        private TextView questionTv;
        private TextView heatTv;
        private TextView timeTv;
        private Button supportBtn;
        /**
         * The avatar load currently running for this row, kept so the next bind can unsubscribe it
         * before starting another.
         */
        private Subscription avatarSubscription;

        ItemViewHolder(View itemView) {
            super(itemView);
            headImg = (ImageView) itemView.findViewById(R.id.headImg);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            questionTv = (TextView) itemView.findViewById(R.id.questionTv);
            heatTv = (TextView) itemView.findViewById(R.id.heatTv);
            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            supportBtn = (Button) itemView.findViewById(R.id.supportBtn);
        }

        /**
         * Public so a support listener can relabel or disable the button of the row it receives.
         */
        public Button getSupportBtn() {
            return supportBtn;
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private EditText questionEt;
        private Button submitBtn;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            questionEt = (EditText) itemView.findViewById(R.id.questionEt);
            submitBtn = (Button) itemView.findViewById(R.id.submitBtn);
        }
    }

    public interface OnSubmitQuestionButtonClickedListener {
        void onSubmitQuestionButtonClicked(Button submitBtn, EditText questionEt);
    }

    public interface OnSupportQuestionButtonClickedListener {
        void onSupportQuestionButtonClicked(ItemViewHolder holder, QuestionBean question);
    }
}
