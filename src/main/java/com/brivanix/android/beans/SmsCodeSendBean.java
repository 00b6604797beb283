package com.brivanix.android.beans;

/**
 * 请求短信验证码后服务器返回的数据；应用只关心请求是否成功
 */

public class SmsCodeSendBean {
}
