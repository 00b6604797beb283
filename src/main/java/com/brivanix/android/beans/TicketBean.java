/*
 * One ticket as parsed from JSON: its type and the address of its image.
 */
package com.brivanix.android.beans;

/**
 * 一张门票：类型和门票图片地址
 */

public class TicketBean {

    private String ticketType;

    private String ticketUrl;

    public String getTicketType() {
        return ticketType;
    }

    public String getTicketUrl() {
        return ticketUrl;
    }
}
