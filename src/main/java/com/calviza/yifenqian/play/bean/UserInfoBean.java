/*
 * Exposes the user JSON to the play screens, with whole-number coin amounts and a message text
 * that is never null.
 */
package com.calviza.yifenqian.play.bean;

/**
 * The personal-center JSON (as PersonalBean) for the play screens. balance and sendamount may
 * carry fractions; the play screens count whole coins, so their getters drop the fraction.
 */
public class UserInfoBean {
    private int userId;
    private float balance;
    private float sendamount;
    private String msg;
    private int msgtime;
    private String deviceNo;
    private String headImage;

    public int getUserId() { return userId; }

    /**
     * The cast cuts toward zero: 12.9 gives 12, and -0.5 gives 0.
     */
    public int getBalance() { return (int) balance; }

    public int getSendamount() { return (int) sendamount; }

    /**
     * A missing msg reads as "".
     */
    public String getMsg() { return msg == null ? "" : msg; }

    public int getMsgtime() { return msgtime; }

    public String getDeviceNo() { return deviceNo; }

    public String getHeadImage() { return headImage; }
}
