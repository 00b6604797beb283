/*
 * Reply to an SMS code check: a message plus the two flags after verification. The second flag's
 * key is checkedin, all lower case, unlike checkedIn in CheckInStatusBean.
 */
package com.brivanix.android.beans;

/**
 * 短信验证结果：message 说明结果，另带验证后的两个状态
 */

public class SmsCodeVerifyBean {

    private String message;

    private boolean categoryMember;

    private boolean checkedin;

    public String getMessage() {
        return message;
    }

    public boolean isCategoryMember() {
        return categoryMember;
    }

    public boolean isCheckedin() {
        return checkedin;
    }
}
