/*
 * Gson target for one go-out slip: its code, the rt flag and the supplier orders it contains,
 * filled by reflection since there are no setters.
 */
package com.fruit1956.model;

import java.io.Serializable;
import java.util.List;

/**
 * 出门单及其包含的订单
 */
public class GoOutAndOrderListModel implements Serializable {

    private String code;
    private boolean rt; // 会员出门单
    private List<SaOrderListModel> orderModels;

    public String getCode() {
        return code;
    }

    public boolean isRt() {
        return rt;
    }

    public List<SaOrderListModel> getOrderModels() {
        return orderModels;
    }
}
