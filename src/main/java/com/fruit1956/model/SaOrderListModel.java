/*
 * Gson target for one supplier's order inside a go-out slip: shop and stall details, the buyer's
 * user name and the list of item lines.
 */
package com.fruit1956.model;

import java.io.Serializable;
import java.util.List;

/**
 * 供应商订单
 */
public class SaOrderListModel implements Serializable {

    private int receiptId; // 收货信息，大于0时需配送
    private String shopName;
    private String shopOffCode;
    private String shopOffName;
    private String buyerUserName;
    private List<SaOrderListItemModel> items;

    public int getReceiptId() {
        return receiptId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopOffCode() {
        return shopOffCode;
    }

    public String getShopOffName() {
        return shopOffName;
    }

    public String getBuyerUserName() {
        return buyerUserName;
    }

    public List<SaOrderListItemModel> getItems() {
        return items;
    }
}
