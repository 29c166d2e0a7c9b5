/*
 * Holds one page of shipping orders, with the page count used for loading more.
 */
package com.calviza.yifenqian.me.bean;

import java.util.ArrayList;

/**
 * One page of shipping orders (front/sendRecord/myOrder).
 */
public class MyOrderBean {
    private int totalPages;
    /**
     * Starts empty, not null.
     */
    private ArrayList<OrderList> voList = new ArrayList<>();

    public int getTotalPages() { return totalPages; }

    public ArrayList<OrderList> getVoList() { return voList; }

    /**
     * One shipped doll: its name, when it was ordered and its shipping status text.
     */
    public static class OrderList {
        private String dollName;
        private String createTime;
        /**
         * Text as sent; OrderRecordAdapter shows it unchanged in the value column.
         */
        private String status;

        public String getDollName() { return dollName; }

        public String getCreateTime() { return createTime; }

        public String getStatus() { return status; }
    }
}
