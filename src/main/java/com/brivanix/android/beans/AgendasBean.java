/*
 * Agenda data as parsed from JSON: a list of days, each with a date and its time slots, and each
 * slot holding either lectures or, when it has none, an activity text. The getters only return the
 * parsed values. Gson leaves any field that is missing from the JSON as null, so callers must
 * allow for null lists.
 */
package com.brivanix.android.beans;

import java.util.List;

/**
 * 大会议程：按日期分组的日程
 */

public class AgendasBean {

    private List<DaysBean> days;

    public List<DaysBean> getDays() {
        return days;
    }

    public static class DaysBean {

        private String date;

        private List<SchedulesBean> schedules;

        public String getDate() {
            return date;
        }

        public List<SchedulesBean> getSchedules() {
            return schedules;
        }

        /**
         * 一个时间段：若干讲座，或者没有讲座时的活动
         */
        public static class SchedulesBean {

            private String time;

            private String activity;

            /**
             * Absent or empty for a slot that holds only an activity; such a slot carries its text
             * in activity instead.
             */
            private List<LecturesBean> lectures;

            public String getTime() {
                return time;
            }

            public String getActivity() {
                return activity;
            }

            public List<LecturesBean> getLectures() {
                return lectures;
            }

            public static class LecturesBean {

                private int lectureId;

                private String venue;

                private String topic;

                private String speaker;

                public int getLectureId() {
                    return lectureId;
                }

                public String getVenue() {
                    return venue;
                }

                public String getTopic() {
                    return topic;
                }

                public String getSpeaker() {
                    return speaker;
                }
            }
        }
    }
}
