/*
 * Holds one page of balance changes, with the page count that tells a caller when to stop asking.
 */
package com.calviza.yifenqian.me.bean;

import java.util.ArrayList;

/**
 * One page of balance changes (front/memberAccount/accountDetails).
 */
public class DiamondDtlPageBean {
    private int totalPages;
    /**
     * Starts empty rather than null.
     */
    private ArrayList<DiamondDtlBean> voList = new ArrayList<>();

    public int getTotalPages() { return totalPages; }

    public ArrayList<DiamondDtlBean> getVoList() { return voList; }

    /**
     * One change: what it was for, the signed amount as sent, and when.
     */
    public static class DiamondDtlBean {
        private String remark;
        /**
         * Kept as text, so no sum or sign check happens here; "-10" stays "-10".
         */
        private String amount;
        private String createTime;

        public String getRemark() { return remark; }

        public String getAmount() { return amount; }

        public String getCreateTime() { return createTime; }
    }
}
