/*
 * Feeds a RecyclerView that shows a lecture's rating summary as a fixed header row, followed by
 * one row per comment. setLectureComment stores the lecture bean and its comment list, which
 * getItemCount, getItemViewType and the two bind methods then read. Position 0 always maps to the
 * header, and every later position maps to the comments shifted by one. Item binds load each
 * commenter's avatar over OkHttp on an IO thread, tied to the host fragment's lifecycle. The
 * header's button forwards taps to an optional listener.
 */
package com.brivanix.android.ui.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivanix.android.BlnApp;
import com.brivanix.android.R;
import com.brivanix.android.beans.CommentBean;
import com.brivanix.android.beans.LectureCommentBean;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 1;

    public static final int VIEW_TYPE_ITEM = 2;

    /**
     * Host fragment whose lifecycle ends every avatar download started in onBindItemViewHolder.
     */
    private RxFragment life;

    /**
     * Shared client taken from the app component and used for all avatar requests.
     */
    private OkHttpClient okHttpClient;

    /**
     * Taken from the lecture bean in setLectureComment; screen row n shows comments.get(n - 1).
     */
    private List<CommentBean> comments;

    private LectureCommentBean lectureComment;

    private OnCommentBtnClickedListener onCommentBtnClickedListener;

    public CommentListAdapter(RxFragment life) {
        this.life = life;
        okHttpClient = BlnApp.getAppComponent().getOkHttpClient();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ITEM inflates the header layout, which matches
        // getItemViewType, since it only ever returns the two constants.
        return viewType == VIEW_TYPE_ITEM
                ? new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment_list, parent, false))
                : new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment_list_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, position);
        } else if (holder instanceof ItemViewHolder) {
            onBindItemViewHolder((ItemViewHolder) holder, position);
        }
    }

    private void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Before a lecture is set, the header stays as inflated, with no rating, no summary text
        // and no click handler.
        if (lectureComment != null) {
            holder.scoreBar.setRating(lectureComment.getAvgScore());
            String score = lectureComment.getAvgScore() + "分";
            String num = lectureComment.getScoreAmount() + "人";
            holder.scoreDescTv.setText(score + " / " + num);
            // The listener field is read at tap time, so a listener set after binding still
            // receives the click.
            holder.commentBtn.setOnClickListener(v -> {
                if (onCommentBtnClickedListener != null) {
                    onCommentBtnClickedListener.onCommentBtnClicked((Button) v);
                }
            });
            // Once the lecture is marked as scored, the header's comment button is hidden.
            if (lectureComment.isScored()) {
                holder.commentBtn.setVisibility(View.GONE);
            }
        }
    }

    private void onBindItemViewHolder(ItemViewHolder holder, int position) {
        // Position 0 is the header, so position 1 reads comments.get(0) and position n reads
        // comments.get(n - 1).
        CommentBean comment = comments.get(position - 1);
        holder.commentTv.setText(comment.getComment());
        holder.nameTv.setText(comment.getNickname());
        holder.timeTv.setText(comment.getCreateTime());
        // The avatar is fetched on every bind, on an IO thread, and applied on the main thread;
        // bindToLifecycle ends the subscription with the fragment's lifecycle. A reused row drops
        // its earlier avatar and download.
        holder.headImg.setImageDrawable(null);
        if (holder.avatarSubscription != null) {
            holder.avatarSubscription.unsubscribe();
        }
        // The URL passes through a chain of maps: it becomes a request, then a call, then a
        // blocking response, then a decoded bitmap. All of these steps run on the IO scheduler set
        // below.
        holder.avatarSubscription = Observable.just(comment.getAvatar())
                .map(url -> {
                    return new Request.Builder().url(url).build();
                })
                .map(request -> okHttpClient.newCall(request))
                .map(call -> {
                    // A failed call returns null, so the next map throws and the error callback
                    // logs it, leaving the avatar empty.
                    Response response = null;
                    try {
                        response = call.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return response;
                })
                .map(response -> {
                    // Closing the response after decoding releases its body and connection,
                    // whether or not decoding succeeds.
                    try (Response closed = response) {
                        return BitmapFactory.decodeStream(closed.body().byteStream());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(life.bindToLifecycle())
                .subscribe(holder.headImg::setImageBitmap, Throwable::printStackTrace);
    }

    @Override
    public int getItemCount() {
        // Without both the lecture and its comments, only the header row exists; with three
        // comments the count is 4.
        return lectureComment != null && comments != null
                ? comments.size() + 1
                : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    /**
     * The argument must be non-null, since its comment list is read straight away. The list itself
     * may still be null, which getItemCount treats as no comments.
     */
    public void setLectureComment(LectureCommentBean lectureComment) {
        this.lectureComment = lectureComment;
        comments = lectureComment.getComments();
    }

    public void setOnCommentBtnClickedListener(OnCommentBtnClickedListener onCommentBtnClickedListener) {
        this.onCommentBtnClickedListener = onCommentBtnClickedListener;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private RatingBar scoreBar;

        private TextView scoreDescTv;

        private Button commentBtn;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            scoreBar = (RatingBar) itemView.findViewById(R.id.scoreBar);
            scoreDescTv = (TextView) itemView.findViewById(R.id.scoreDescTv);
            commentBtn = (Button) itemView.findViewById(R.id.commentBtn);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView headImg;

        private TextView nameTv;

        private TextView commentTv;

        private TextView timeTv;

        /**
         * Holds the avatar load currently running for this row; each bind replaces it.
         */
        private Subscription avatarSubscription;

        private ItemViewHolder(View itemView) {
            super(itemView);
            headImg = (ImageView) itemView.findViewById(R.id.headImg);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            commentTv = (TextView) itemView.findViewById(R.id.commentTv);
            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
        }
    }

    public interface OnCommentBtnClickedListener {

        void onCommentBtnClicked(Button commentBtn);

    }

}
