/*
 * Page of address entries shown by AddressAdapter; voList starts empty on a newly constructed
 * object, and each entry is read-only.
 */
package com.calviza.yifenqian.login.bean;

import java.util.ArrayList;

/**
 * One page of the user's shipping addresses.
 */
public class AddressInfoPage {
    private ArrayList<AddressInfo> voList = new ArrayList<>();

    public ArrayList<AddressInfo> getVoList() { return voList; }

    /**
     * One address row: who receives it, the phone, the full address text and the default mark.
     */
    public static class AddressInfo {
        private int id;
        private String consigneeName;
        private String contactNO;
        private String fullAddress;
        /**
         * Read through isDefault(), which AddressAdapter uses to show or hide the default mark.
         */
        private boolean isDefault;

        public int getId() { return id; }

        public String getConsigneeName() { return consigneeName; }

        public String getContactNO() { return contactNO; }

        public String getFullAddress() { return fullAddress; }

        public boolean isDefault() { return isDefault; }
    }
}
