/*
 * Profile of the current user, the object UserManager stores as JSON. userId is an Integer that
 * may be null, which ChatAdapter checks; balance is the only field with a setter.
 */
package com.calviza.yifenqian.hpage.bean;

/**
 * The user's profile from front/member/personalCenter, login and thirdLogin.
 */
public class PersonalBean {
    private Integer userId;
    private float balance;
    private float sendamount;
    private String userName;
    private String headImage;

    public Integer getUserId() { return userId; }

    public float getBalance() { return balance; }

    public void setBalance(float balance) { this.balance = balance; }

    public float getSendamount() { return sendamount; }

    public String getUserName() { return userName; }

    public String getHeadImage() { return headImage; }
}
