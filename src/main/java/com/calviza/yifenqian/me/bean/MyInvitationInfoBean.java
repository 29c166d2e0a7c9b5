/*
 * Holds the invitation figures as ints. A missing field reads as 0, so an unbound user and a
 * missing bindCode look the same.
 */
package com.calviza.yifenqian.me.bean;

/**
 * The user's own invitation code, the code they bound (0 for none) and their invitation totals.
 */
public class MyInvitationInfoBean {
    private int invitationCode;
    private int bindCode;
    private int invitationCount;
    private int sumInvite;

    public int getInvitationCode() { return invitationCode; }

    public int getBindCode() { return bindCode; }

    public int getInvitationCount() { return invitationCount; }

    public int getSumInvite() { return sumInvite; }
}
