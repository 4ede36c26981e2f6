/*
 * Three immutable strings for one order row; the delivery date is kept as text and never parsed
 * here.
 */
package com.caldedex.models;

/** A row of an order list. */
public class OrderHistoryModal {
    private String orderId;
    private String orderName;
    private String deliveryDate;

    public OrderHistoryModal(String orderId, String orderName, String deliveryDate) {
        this.orderId = orderId;
        this.orderName = orderName;
        this.deliveryDate = deliveryDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }
}
