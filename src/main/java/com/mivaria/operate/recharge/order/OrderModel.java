/*
 * Plain mutable order record with accessors; the amount is a double that can be read in full or
 * truncated to whole yuan.
 */
package com.mivaria.operate.recharge.order;

/**
 * A recharge order as the game's payment code hands it over; the amount is in yuan.
 */
public class OrderModel {

    public String payId;
    public String commodity;
    public String payMethod;
    public double money;
    /** Set once the order went to the ad channels, so it is reported only once. */
    public boolean reported;

    public OrderModel(String payId, String commodity, String payMethod, double money) {
        this.payId = payId;
        this.commodity = commodity;
        this.payMethod = payMethod;
        this.money = money;
    }

    public String payId() {
        return payId;
    }

    public String commodity() {
        return commodity;
    }

    public String payMethod() {
        return payMethod;
    }

    /** Whole yuan. */
    public int totalMoney() {
        // The cast drops the fraction toward zero: 6.99 gives 6 and 0.5 gives 0.
        return (int) money;
    }

    public double totalMoneyFloat() {
        return money;
    }
}
