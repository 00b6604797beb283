/*
 * The account's tickets as a list parsed from JSON; the list is null if the key is missing.
 */
package com.brivanix.android.beans;

import java.util.List;

/**
 * 用户的门票
 */

public class UserTicketBean {

    private List<TicketBean> tickets;

    public List<TicketBean> getTickets() {
        return tickets;
    }
}
