/*
 * Holds one page of play records: totalPages tells the caller whether to ask for more, and voList
 * holds the rows.
 */
package com.calviza.yifenqian.me.bean;

import java.util.ArrayList;

/**
 * One page of catch records.
 */
public class CatchRecordPage {
    private int totalPages;
    /**
     * Starts as an empty list, not null.
     */
    private ArrayList<CatchRecordBean> voList = new ArrayList<>();

    public int getTotalPages() { return totalPages; }

    public ArrayList<CatchRecordBean> getVoList() { return voList; }

    /**
     * One play: the machine, when and whether the doll was caught.
     */
    public static class CatchRecordBean {
        private String machineName;
        private String createTime;
        /**
         * A missing value also reads as false.
         */
        private boolean success;

        public String getMachineName() { return machineName; }

        public String getCreateTime() { return createTime; }

        public boolean isSuccess() { return success; }
    }
}
