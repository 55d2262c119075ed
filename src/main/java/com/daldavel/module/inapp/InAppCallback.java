package com.daldavel.module.inapp;

/**
 * Purchase results from the store, each with the product id, quantity, purchase uid, additional
 * info and a state value whose type depends on the callback.
 */
public interface InAppCallback {

    /** One product of the store's item list, as GET_ITEM_LIST receives it. */
    class ItemList {
        public String productID;
        public String formattedString;
        public String localizedTitle;
        public String localizedDescription;
        public String currencyCode;
        public long amountMicros;
    }

    void GET_ITEM_LIST(String pid, int Quantity, String Uid, String AdditionnalInfo, Object StateValue);

    void BUY_SUCCESS(String pid, int Quantity, String Uid, String AdditionnalInfo, Object StateValue);

    void BUY_FAILED(String pid, int Quantity, String Uid, String AdditionnalInfo, Object StateValue);

    void BUY_CANCELED(String pid, int Quantity, String Uid, String AdditionnalInfo, Object StateValue);

    void RESTORE_SUCCESS(String pid, int Quantity, String Uid, String AdditionnalInfo, Object StateValue);

    void PURCHASE_UPDATED(String pid, int Quantity, String Uid, String AdditionnalInfo, Object StateValue);
}
