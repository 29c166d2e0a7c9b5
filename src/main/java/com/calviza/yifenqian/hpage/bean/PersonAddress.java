/*
 * Read-only holder for one shipping address. Each area level comes twice, as a numeric id and as
 * its display name, and fullAddress sits beside the address line, so both the ids and the readable
 * text are at hand without another lookup.
 */
package com.calviza.yifenqian.hpage.bean;

/**
 * One shipping address; province, city and district are area ids, the *Name fields their text.
 */
public class PersonAddress {
    private int id;
    private int province;
    private int city;
    private int district;
    private String consigneeName;
    private String contactNO;
    private String provinceName;
    private String cityName;
    private String districtName;
    /**
     * Stored separately from fullAddress; nothing here derives one from the other.
     */
    private String address;
    private String fullAddress;

    public int getId() { return id; }

    public int getProvince() { return province; }

    public int getCity() { return city; }

    public int getDistrict() { return district; }

    public String getConsigneeName() { return consigneeName; }

    public String getContactNO() { return contactNO; }

    public String getProvinceName() { return provinceName; }

    public String getCityName() { return cityName; }

    public String getDistrictName() { return districtName; }

    public String getAddress() { return address; }

    public String getFullAddress() { return fullAddress; }
}
