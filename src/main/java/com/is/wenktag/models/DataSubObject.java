package com.is.wenktag.models;

import com.google.gson.annotations.SerializedName;

/**
 * The data object of a device check answer; account_id is the account the device belongs to.
 */
public class DataSubObject {
    @SerializedName("account_id")
    private String account_id;

    public String getAccount_id() {
        return account_id;
    }
}
