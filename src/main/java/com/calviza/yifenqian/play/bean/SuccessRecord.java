/*
 * Holds the list of wins parsed from a response; RecentCatchFragment turns each Record into one
 * "user  time" row.
 */
package com.calviza.yifenqian.play.bean;

import java.util.ArrayList;

/**
 * The latest wins on one machine (front/memberDoll/successRecord).
 */
public class SuccessRecord {
    /**
     * Has no initial list, so it is null when absent; RecentCatchFragment checks for that before
     * iterating.
     */
    private ArrayList<Record> voList;

    public ArrayList<Record> getVoList() { return voList; }

    /**
     * One win: who caught the doll and when.
     */
    public static class Record {
        private String userName;
        private String createTime;

        public String getUserName() { return userName; }

        public String getCreateTime() { return createTime; }
    }
}
