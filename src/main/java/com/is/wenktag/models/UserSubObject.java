/*
 * Gson-mapped user object from a platform login reply, carrying the bact value httpRequest reads.
 */
package com.is.wenktag.models;

import com.google.gson.annotations.SerializedName;

public class UserSubObject {
    @SerializedName("bact")
    long bact;

    public long getBact() {
        return bact;
    }

    public void setBact(long bact) {
        this.bact = bact;
    }
}
