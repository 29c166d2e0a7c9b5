/*
 * Wraps the invitation settings in one nested object, with every value kept as text.
 */
package com.calviza.yifenqian.me.bean;

/**
 * The invitation settings and rule texts.
 */
public class InvitationMsgBean {
    /**
     * Null when the response has no invitationParam, so check it before reading.
     */
    private InvitationParam invitationParam;

    public InvitationParam getInvitationParam() { return invitationParam; }

    /**
     * reward and maxThreshold stay text, so a caller parses them before any arithmetic; the two
     * rule texts are shown as sent.
     */
    public static class InvitationParam {
        private String reward;
        private String maxThreshold;
        private String qrCodeLink;
        private String invitationRuleRecharge;
        private String invitationRuleRegister;

        public String getReward() { return reward; }

        public String getMaxThreshold() { return maxThreshold; }

        public String getQrCodeLink() { return qrCodeLink; }

        public String getInvitationRuleRecharge() { return invitationRuleRecharge; }

        public String getInvitationRuleRegister() { return invitationRuleRegister; }
    }
}
