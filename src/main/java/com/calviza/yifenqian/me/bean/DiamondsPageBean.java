/*
 * Holds the package list, with no page count.
 */
package com.calviza.yifenqian.me.bean;

import java.util.ArrayList;

/**
 * The recharge packages.
 */
public class DiamondsPageBean {
    /**
     * Starts empty rather than null.
     */
    private ArrayList<Diamond> voList = new ArrayList<>();

    public ArrayList<Diamond> getVoList() { return voList; }

    /**
     * A package: its order code, the coins it gives and its price in yuan, both as whole-number
     * text.
     */
    public static class Diamond {
        private String code;
        /**
         * Text, not a number: a caller that needs arithmetic parses it, so "100" gives 100.
         */
        private String diamonds;
        private String payMoney;

        public String getCode() { return code; }

        public String getDiamonds() { return diamonds; }

        public String getPayMoney() { return payMoney; }
    }
}
