/*
 * Plain holder for one payment's price, order id and product name. Callers fill it through the
 * setters and read it through the getters. Nothing is checked, so any field may stay null or zero.
 */
package com.eltator.game.sdk;

/**
 * One payment, as the SDK hands it to onPayReport.
 */
public class TWPayParams {
    private float price;
    private String orderID;
    private String productName;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
