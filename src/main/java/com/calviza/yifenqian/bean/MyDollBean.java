/*
 * One page of won dolls, plus account figures (balance, express fee, free count) and a hasNext
 * flag for paging. Unlike the other page beans, voList has no initial value and starts as null.
 */
package com.calviza.yifenqian.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the dolls the user has won, with the account figures the ship and exchange screens
 * need.
 */
public class MyDollBean {
    private float balance;
    private float expressFee;
    private ArrayList<Doll> voList;
    private int freeCount;
    /**
     * Paging here uses this flag instead of a total page count.
     */
    private boolean hasNext;

    public float getBalance() { return balance; }

    public float getExpressFee() { return expressFee; }

    public ArrayList<Doll> getVoList() { return voList; }

    public int getFreeCount() { return freeCount; }

    public boolean getHasNext() { return hasNext; }

    /**
     * A won doll. Serializable because the chosen dolls travel in a Bundle; checked is the local
     * selection state.
     */
    public static class Doll implements Serializable {
        private int id;
        private String machineName;
        private String machineImage;
        private int diamonds;
        /**
         * The only field with a setter; it changes as the user ticks dolls and, being an ordinary
         * field, is kept when the doll is serialized into a Bundle.
         */
        private boolean checked;

        public int getId() { return id; }

        public String getMachineName() { return machineName; }

        public String getMachineImage() { return machineImage; }

        public int getDiamonds() { return diamonds; }

        public boolean getChecked() { return checked; }

        public void setChecked(boolean checked) { this.checked = checked; }
    }
}
