/*
 * Lecture details as parsed from JSON: topic, place, time, the teacher and the slide images. Each
 * slide's index names one file inside the slide folder, so the folder and the index together
 * locate an image.
 */
package com.brivanix.android.beans;

import java.util.List;

/**
 * 讲座详情：主题、讲师、地点、时间和 PPT
 */

public class TopicBean {

    private String topic;

    private String place;

    private String time;

    private TeacherBean teacher;

    /**
     * PPT 图片所在的文件夹，即 courses/{folder}/{file} 中的 folder
     */
    private String slideFolderPath;

    private List<SlidesBean> slides;

    public String getTopic() {
        return topic;
    }

    public String getPlace() {
        return place;
    }

    public String getTime() {
        return time;
    }

    public TeacherBean getTeacher() {
        return teacher;
    }

    public String getSlideFolderPath() {
        return slideFolderPath;
    }

    public List<SlidesBean> getSlides() {
        return slides;
    }

    public static class TeacherBean {

        private String name;

        private String title;

        /**
         * 头像在服务器上的路径
         */
        private String avatar;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * A slide holds only its file name; the folder comes from the enclosing TopicBean.
     */
    public static class SlidesBean {

        /**
         * PPT 图片的文件名
         */
        private String index;

        public String getIndex() {
            return index;
        }
    }
}
