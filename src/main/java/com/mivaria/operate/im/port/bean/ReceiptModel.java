/*
 * Immutable pairing of a stored receipt's row id with its event, both fixed at construction.
 */
package com.mivaria.operate.im.port.bean;

import com.mivaria.operate.im.message.PBThee;

/**
 * One queued receipt event with its row id in the receipt table.
 */
public class ReceiptModel {
    public final long id;
    public final PBThee.Event event;

    public ReceiptModel(long id, PBThee.Event event) {
        this.id = id;
        this.event = event;
    }

    public long getId() {
        return id;
    }

    public PBThee.Event getEvent() {
        return event;
    }
}
