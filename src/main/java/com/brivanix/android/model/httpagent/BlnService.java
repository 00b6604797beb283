/*
 * Declares the app's REST calls for Retrofit, and BlnAgent turns them into a working service. Each
 * method returns an RxJava Observable that sends its request only when subscribed, so callers
 * choose threads with subscribeOn and observeOn. GET calls pass ids and, for some calls, a token
 * as path or query values. POST calls send one request bean, such as PostQuestionBody or
 * PostFeedbackBody, as the body, encoded by Retrofit's converter. Responses are decoded into the
 * named bean, except the two image calls, which return the raw ResponseBody for the caller to
 * decode.
 */
package com.brivanix.android.model.httpagent;

import com.brivanix.android.beans.AgendasBean;
import com.brivanix.android.beans.BlnUserBean;
import com.brivanix.android.beans.CheckInStatusBean;
import com.brivanix.android.beans.FeedbackBean;
import com.brivanix.android.beans.LectureCommentBean;
import com.brivanix.android.beans.PostCommentBean;
import com.brivanix.android.beans.PostCommentBody;
import com.brivanix.android.beans.PostFeedbackBody;
import com.brivanix.android.beans.PostQuestionBody;
import com.brivanix.android.beans.QuestionBean;
import com.brivanix.android.beans.QuestionSupportBean;
import com.brivanix.android.beans.QuestionSupportBody;
import com.brivanix.android.beans.SmsCodeSendBean;
import com.brivanix.android.beans.SmsCodeVerifyBean;
import com.brivanix.android.beans.SmsSendBody;
import com.brivanix.android.beans.SmsVerifyBody;
import com.brivanix.android.beans.TopicBean;
import com.brivanix.android.beans.UserTicketBean;
import com.brivanix.android.beans.WxUserBean;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit 网络请求接口
 */

public interface BlnService {
    /**
     * When this is used as the Retrofit base URL, its trailing slash lets the relative paths
     * below, which start without one, resolve beneath it instead of replacing its last segment.
     */
    String BASE_URL = "https://app.example/";

    /**
     * 获取某个课程的 PPT 图片
     */
    @GET("courses/{folder}/{file}")
    Observable<ResponseBody> getPptImg(@Path("folder") String folder, @Path("file") String file);

    /**
     * The whole relative path comes from the argument, so this one method serves any resource
     * under the base and returns its bytes undecoded. getPptImg instead builds the path from a
     * folder and a file name under courses.
     */
    @GET("{path}")
    Observable<ResponseBody> getImageResource(@Path("path") String path);

    /**
     * 微信登录成功后，提交微信用户信息，获取本应用的用户信息
     */
    @POST("accountapp/wechatlogin")
    Observable<BlnUserBean> getUserInfo(@Body WxUserBean body);

    /**
     * 向服务器提交「提问」结果，并返回成功后的数据
     */
    @POST("api/questions")
    Observable<QuestionBean> postQuestion(@Body PostQuestionBody body);

    /**
     * 向服务器提交「点赞」，并返回成功后的数据
     */
    @POST("api/questionlikes")
    Observable<QuestionSupportBean> postQuestionSupport(@Body QuestionSupportBody body);

    /**
     * 获取课程日程信息
     */
    @GET("api/agendas")
    Observable<AgendasBean> getAgendasInfo();

    /**
     * 根据课程 id，获取课程信息
     */
    @GET("api/topics/{id}")
    Observable<TopicBean> getTopicInfo(@Path("id") String topicId, @Query("token") String token);

    /**
     * 根据课程 id 和用户 id，获取其提问列表
     */
    @GET("api/questions")
    Observable<List<QuestionBean>> getQuestions(@Query("lectureId") int lectureId,
                                                @Query("accountId") int accountId,
                                                @Query("token") String token);

    /**
     * 获取课程评分，课程评论
     */
    @GET("api/scores")
    Observable<LectureCommentBean> getLectureComment(@Query("lectureId") int lectureId,
                                                     @Query("accountId") int accountId,
                                                     @Query("token") String token);

    /**
     * 提交课程评分，课程评论
     */
    @POST("api/scores")
    Observable<PostCommentBean> postComment(@Body PostCommentBody postCommentBody);

    /**
     * 获取签到信息
     */
    @GET("api/checkin")
    Observable<UserTicketBean> getTickets(@Query("accountId")  int accountId,
                                          @Query("categoryId") int categoryId);

    /**
     * 获取签到状态
     */
    @GET("api/checkin/status")
    Observable<CheckInStatusBean> getCheckInStatus(@Query("accountId") int accountId,
                                                   @Query("categoryId") int categoryId);

    /**
     * 发送短信
     */
    @POST("api/sms/send")
    Observable<SmsCodeSendBean> sendSmsCode(@Body SmsSendBody smsSendBody);

    /**
     * 验证短信验证码
     */
    @POST("api/sms/verify")
    Observable<SmsCodeVerifyBean> verifySmsCode(@Body SmsVerifyBody smsVerifyBody);

    /**
     * 提交反馈内容
     */
    @POST("api/feedbacks")
    Observable<FeedbackBean> postFeedback(@Body PostFeedbackBody postFeedbackBody);
}
