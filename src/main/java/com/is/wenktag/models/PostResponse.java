/*
 * Maps one element of the list that checkDevice.php returns. Gson reads the account id, username,
 * IMEI, error code and nested data from the keys of the same names.
 */
package com.is.wenktag.models;

import com.google.gson.annotations.SerializedName;

public class PostResponse {
    /**
     * Sets only the three identity fields, so error stays 0 and data stays null until a setter or
     * Gson fills them.
     */
    public PostResponse(int account_id, String username, String imei) {
        this.account_id = account_id;
        this.username = username;
        this.imei = imei;
    }

    @SerializedName("account_id")
    private int account_id;

    @SerializedName("username")
    private String username;

    @SerializedName("imei")
    private String imei;

    @SerializedName("error")
    private int error;

    @SerializedName("data")
    private DataSubObject data;

    public int getAccountID() {
        return account_id;
    }

    public String getUsername() {
        return username;
    }

    public String getImei() {
        return imei;
    }

    public void setAccountID(int account_id) {
        this.account_id = account_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Returns 0 when the reply has no error key, since the field is a primitive int.
     */
    public int getError() {
        return error;
    }

    public void setError( int error ) {
        this.error = error;
    }

    public DataSubObject getData() {
        return data;
    }

    public void setData( DataSubObject data ) {
        this.data = data;
    }
}
