/*
 * Holds one region code entry: a numeric id, the code text, an order number, the country ISO code
 * and two country name fields. It is a plain bean with getters and setters that do no validation,
 * so any string may be null and the numbers default to zero. toString lists every field.
 */
package com.sysabex.dssgate.client.model;

import com.sysabex.dssgate.client.dto.base.BaseDto;

public class RegionCode extends BaseDto {
    private static final long serialVersionUID = -5591282558799334772L;
    
    private int id;
    private String regionCode;
    /**
     * Stored as given; nothing here sorts entries by it or checks that it is unique or positive.
     */
    private int orderNo;
    private String countryIsoCode;
    private String countryName;
    private String countryNameEn;
    
    
    public String getCountryIsoCode() {
        return countryIsoCode;
    }
    
    public String getCountryName() {
        return countryName;
    }
    
    public String getCountryNameEn() {
        return countryNameEn;
    }

    public int getId() {
        return id;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public String getRegionCode() {
        return regionCode;
    }
    
    public void setCountryIsoCode(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryNameEn(String countryNameEn) {
        this.countryNameEn = countryNameEn;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
    
    @Override
    public String toString() {
        // Fields print in a different order from their declaration, with orderNo last. Null
        // strings appear as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append("RegionCode [");
        builder.append("id=").append(id);
        builder.append(" ,regionCode=").append(regionCode);
        builder.append(" ,countryIsoCode=").append(countryIsoCode);
        builder.append(" , countryName=").append(countryName);
        builder.append(" , countryNameEn=").append(countryNameEn);
        builder.append(" , orderNo=").append(orderNo);
        builder.append("]");
        return builder.toString();
    }
}
