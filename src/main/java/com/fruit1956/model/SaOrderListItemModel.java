/*
 * Gson target for one line of goods in an order, read through getters only.
 */
package com.fruit1956.model;

import java.io.Serializable;

/**
 * 订单商品，散装的数量为公斤数，整箱的为箱数
 */
public class SaOrderListItemModel implements Serializable {

    private String title;
    private PackageTypeEnum packageType;
    private double packageWeight; // 每箱公斤数
    private double packagePrice;
    /**
     * For boxed goods the total weight is count times packageWeight, e.g. 3 boxes of 10.0 kg give
     * 30 kg.
     */
    private int count;

    public String getTitle() {
        return title;
    }

    public PackageTypeEnum getPackageType() {
        return packageType;
    }

    public double getPackageWeight() {
        return packageWeight;
    }

    public double getPackagePrice() {
        return packagePrice;
    }

    public int getCount() {
        return count;
    }
}
