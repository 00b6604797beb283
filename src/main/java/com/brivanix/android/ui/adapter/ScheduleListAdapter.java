/*
 * Displays one row per schedule slot: the slot's time plus a container of child views. When the
 * slot has no lectures the container holds a single activity view; otherwise it holds one view per
 * lecture. All lectures in a row share a divider color taken from LECTURE_COLORS by row position,
 * which wraps around the palette. Lectures with a positive id are clickable and pass that id to
 * the optional listener.
 */
package com.brivanix.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.android.R;
import com.brivanix.android.beans.AgendasBean;

import java.util.List;

public class ScheduleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Eight-color palette; row positions wrap around it through getColorIndex.
     */
    public static final String[] LECTURE_COLORS = {
            "#86d4e1", "#fce97a", "#2abc80", "#ffc408",
            "#ffa9c6", "#9eb0e8", "#b0e55c", "#ff7373"
    };
    private List<AgendasBean.DaysBean.SchedulesBean> schedules;
    private OnLectureItemClickListener onLectureItemClickListener;
    /**
     * Built from the constructor's context and used for the child views placed inside
     * trackContainer.
     */
    private LayoutInflater layoutInflater;

    public ScheduleListAdapter(Context context, List<AgendasBean.DaysBean.SchedulesBean> schedules) {
        this.schedules = schedules;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        mHolder.timeTv.setText(schedules.get(position).getTime());
        List<AgendasBean.DaysBean.SchedulesBean.LecturesBean> lectures =
                schedules.get(position).getLectures();

        // A null lecture list and an empty one both fall back to showing the slot's activity text.
        if (lectures == null || lectures.size() == 0) {
            fillActivityContainer(mHolder.trackContainer, position);
        } else {
            fillLectureContainer(mHolder.trackContainer, lectures, position);
        }
    }

    @Override
    public int getItemCount() {
        return schedules.size();
    }

    private void fillActivityContainer(LinearLayout container, int position) {
        // Cleared first because a recycled row still holds the previous slot's children.
        container.removeAllViews();
        // Inflated with no parent, so the view takes the container's default layout params when
        // added.
        View view = layoutInflater.inflate(R.layout.item_schedule_list_activity, null);
        ((TextView) view.findViewById(R.id.lectureTv)).setText(schedules.get(position).getActivity());
        container.addView(view);
    }

    private void fillLectureContainer(LinearLayout container, List<AgendasBean.DaysBean.SchedulesBean.LecturesBean> lectures, int position) {
        // Cleared first so a recycled row does not keep lecture views from an earlier slot.
        container.removeAllViews();
        // Position 10 gives index 2, so that row uses "#2abc80" for every lecture divider.
        int color = Color.parseColor(LECTURE_COLORS[getColorIndex(position)]);
        for (AgendasBean.DaysBean.SchedulesBean.LecturesBean lecture : lectures) {
            View view = layoutInflater.inflate(R.layout.item_schedule_list_lecture, null);
            ((TextView) view.findViewById(R.id.placeTv)).setText(lecture.getVenue());
            ((TextView) view.findViewById(R.id.lectureTv)).setText(lecture.getTopic());
            ((TextView) view.findViewById(R.id.speakerTv)).setText(lecture.getSpeaker());
            view.findViewById(R.id.colorDivideLine).setBackgroundColor(color);
            // Lectures with an id of zero or below get no click listener; each lecture view is
            // freshly inflated, so no listener from an earlier bind carries over.
            if (lecture.getLectureId() > 0) {
                view.setOnClickListener(v -> {
                    if (onLectureItemClickListener != null) {
                        onLectureItemClickListener.onTrackItemClick(lecture.getLectureId());
                    }
                });
            }
            container.addView(view);
        }
    }

    // cycles through LECTURE_COLORS
    private int getColorIndex(int position) {
        // Subtracts the palette length until the value is below it; position 19 becomes 11, then
        // 3. For non-negative positions this equals position % 8.
        return position >= LECTURE_COLORS.length ?
                getColorIndex(position - LECTURE_COLORS.length) : position;
    }

    public void setOnLectureItemClickListener(OnLectureItemClickListener onLectureItemClickListener) {
        this.onLectureItemClickListener = onLectureItemClickListener;
    }

    public interface OnLectureItemClickListener {
        /**
         * Receives the id of the tapped lecture, which is always greater than zero.
         */
        void onTrackItemClick(int lectureId);
    }


    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView timeTv;
        private LinearLayout trackContainer;

        ItemViewHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            trackContainer = (LinearLayout) itemView.findViewById(R.id.trackContainer);
        }
    }
}
