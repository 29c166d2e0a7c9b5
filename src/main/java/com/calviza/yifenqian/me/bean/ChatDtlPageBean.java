/*
 * Holds one page of support-chat messages and the number of pages available for loading more. Each
 * message carries both member ids and two times. Callers read the sender id to tell the two sides
 * apart, and check msg and mdfTime as the nested class comment describes.
 */
package com.calviza.yifenqian.me.bean;

import java.util.ArrayList;

/**
 * One page of support-chat messages, newest first.
 */
public class ChatDtlPageBean {
    private int totalPages;
    /**
     * Has no initial list, unlike the other page beans, so it is null when the response has none;
     * check before iterating.
     */
    private ArrayList<ChatDtlBean> voList;

    public int getTotalPages() { return totalPages; }

    public ArrayList<ChatDtlBean> getVoList() { return voList; }

    /**
     * One message from sendmemberid to recvmemberid. A msg starting with "http" is an image link;
     * an empty mdfTime marks a reply the user has not read.
     */
    public static class ChatDtlBean {
        private int id;
        private String msgtime;
        private String mdfTime;
        private int sendmemberid;
        private int recvmemberid;
        private String msg;

        /**
         * Sets every field at once, so a message can also be built in code instead of parsed.
         */
        public ChatDtlBean(int id, String msgtime, String mdfTime, int sendmemberid, int recvmemberid, String msg) {
            this.id = id;
            this.msgtime = msgtime;
            this.mdfTime = mdfTime;
            this.sendmemberid = sendmemberid;
            this.recvmemberid = recvmemberid;
            this.msg = msg;
        }

        public String getMsgtime() { return msgtime; }

        public String getMdfTime() { return mdfTime; }

        public int getSendmemberid() { return sendmemberid; }

        public String getMsg() { return msg; }
    }
}
