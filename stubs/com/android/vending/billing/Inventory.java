// Part of the stand-in for the store's in-app billing: the purchases owned.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    final List<Purchase> purchases = new ArrayList<>();

    /**
     * Returns the live list, where the library's Inventory returns a new copy.
     */
    public List<Purchase> getAllPurchases() {
        return this.purchases;
    }
}
