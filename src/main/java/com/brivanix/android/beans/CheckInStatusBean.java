/*
 * Two flags parsed from the server: whether the account's phone is verified, and whether it has
 * checked in on site.
 */
package com.brivanix.android.beans;

/**
 * 签到状态：是否大会用户（手机已验证），是否已现场签到
 */

public class CheckInStatusBean {

    private boolean categoryMember;

    private boolean checkedIn;

    public boolean isCategoryMember() {
        return categoryMember;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }
}
