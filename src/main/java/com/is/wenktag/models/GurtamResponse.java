/*
 * Holds a reply from ajax.html as Gson maps it: a nested user, a session value, a numeric id, an
 * error code with its reason, and a host. The constructor sets only host and error, and the other
 * fields are filled by Gson or the setters.
 */
package com.is.wenktag.models;

import com.google.gson.annotations.SerializedName;

public class GurtamResponse {

    public GurtamResponse(String host, int error) {
        this.host = host;
        this.error = error;
        // user is only set by Gson or setUser, so it may not exist yet here
        if (user != null) {
            user.setBact(0L);
        }
    }

    @SerializedName("user")
    private UserSubObject user;

    /**
     * The JSON key is eid, not sid, so renaming the annotation would leave this null.
     */
    @SerializedName("eid")
    private String sid;

    /**
     * Read from the plain id key and stays 0 when the reply has none.
     */
    @SerializedName("id")
    private long geoId;

    @SerializedName("reason")
    private String reason;

    @SerializedName("error")
    private int error;

    @SerializedName("host")
    private String host;

    public String getHost() {
        return host;
    }

    /**
     * Boxes the primitive int, so it never returns null, and a missing error key reads as 0.
     */
    public Integer getError() {
        return error;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setError(int error) {
        this.error = error;
    }

    public UserSubObject getUser() {
        return user;
    }

    public void setUser(UserSubObject user) {
        this.user = user;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getGeoId() {
        return geoId;
    }

    public void setGeoId(long geoId) {
        this.geoId = geoId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
