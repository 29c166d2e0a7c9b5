/*
 * Maps the machine JSON to fields and hands them to the play screens through getters. Four getters
 * turn a null into "" so callers can use the text directly. The other getters, and both adjust
 * objects, may return null when the response omits them, and the numeric fields read 0. The two
 * nested types have the same four edges but stay separate classes, one per camera.
 */
package com.calviza.yifenqian.play.bean;

/**
 * One machine from front/machine/{id}: its streams, camera crop and price. The getters the play
 * screens dereference give "" for a missing value.
 */
public class MachineDetailBean {
    private String newFrontStreamKeyFull;
    private String newSideStreamKeyFull;
    private String newFrontCameraUrl;
    private String newSideCameraUrl;
    private String frontCameraUrl;
    private String machineNo;
    private String vcrurl;
    private String name;
    private String imagePath;
    private int onlookers;
    /**
     * The cost of one play; DollDetailFragment shows 10 as "10 铜板/次".
     */
    private int coin;
    private FrontCameraAdjustJsonBean frontCameraAdjustJson;
    private SideCameraAdjustJsonBean sideCameraAdjustJson;

    public String getNewFrontStreamKeyFull() { return newFrontStreamKeyFull; }

    /**
     * Unlike getNewFrontStreamKeyFull, this never returns null, so an absent side stream reads as
     * an empty key.
     */
    public String getNewSideStreamKeyFull() { return newSideStreamKeyFull == null ? "" : newSideStreamKeyFull; }

    public String getNewFrontCameraUrl() { return newFrontCameraUrl; }

    public String getNewSideCameraUrl() { return newSideCameraUrl; }

    public String getFrontCameraUrl() { return frontCameraUrl == null ? "" : frontCameraUrl; }

    public String getMachineNo() { return machineNo == null ? "" : machineNo; }

    public String getVcrurl() { return vcrurl; }

    public String getName() { return name == null ? "" : name; }

    public String getImagePath() { return imagePath; }

    public int getOnlookers() { return onlookers; }

    public int getCoin() { return coin; }

    /**
     * Null when the response has no front adjustment, so check it before reading its edges.
     */
    public FrontCameraAdjustJsonBean getFrontCameraAdjustJson() { return frontCameraAdjustJson; }

    public SideCameraAdjustJsonBean getSideCameraAdjustJson() { return sideCameraAdjustJson; }

    /**
     * How far to shift the front video, per edge.
     */
    public static class FrontCameraAdjustJsonBean {
        private float up;
        private float down;
        private float left;
        private float right;

        public float getUp() { return up; }

        public float getDown() { return down; }

        public float getLeft() { return left; }

        public float getRight() { return right; }
    }

    /**
     * How far to shift the side video, per edge.
     */
    public static class SideCameraAdjustJsonBean {
        private float up;
        private float down;
        private float left;
        private float right;

        public float getUp() { return up; }

        public float getDown() { return down; }

        public float getLeft() { return left; }

        public float getRight() { return right; }
    }
}
