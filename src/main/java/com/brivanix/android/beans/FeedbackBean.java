package com.brivanix.android.beans;

/**
 * 提交反馈后服务器返回的数据；应用只关心请求是否成功
 */

public class FeedbackBean {
}
