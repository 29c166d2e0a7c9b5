/*
 * Data holder for one machine. name is the only field with a setter, so every other field stays as
 * it was filled.
 */
package com.calviza.yifenqian.bean;

/**
 * One machine (room) in the home and search lists. status "IN_USE" means someone is playing.
 */
public class DollBean {
    private int machineId;
    private String name;
    private String imagePath;
    private float coin;
    private String status;

    public int getMachineId() { return machineId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getImagePath() { return imagePath; }

    public float getCoin() { return coin; }

    public String getStatus() { return status; }
}
