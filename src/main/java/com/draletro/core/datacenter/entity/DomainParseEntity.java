/*
 * Holds the address statuses of one parsed domain in a CopyOnWriteArrayList, whose iterators read
 * a snapshot, so a list being iterated is not disturbed by concurrent writes.
 */
package com.draletro.core.datacenter.entity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The result of parsing one access domain: its statuses in the order domain, ipv6, ipv4.
 */
public class DomainParseEntity {
    public CopyOnWriteArrayList<AddressUseStatus> mAddressUseStatuses;

    public CopyOnWriteArrayList<AddressUseStatus> getAddressUseStatuses() {
        return mAddressUseStatuses;
    }

    public void setAddressUseStatuses(CopyOnWriteArrayList<AddressUseStatus> statuses) {
        // Stores the caller's list itself, so later changes to that list show here.
        this.mAddressUseStatuses = statuses;
    }

    @Override
    public String toString() {
        // Prints null inside the braces when no list was set.
        return "DomainParseEntity{" + mAddressUseStatuses + "}";
    }
}
