/*
 * Carries a request outcome as a success flag and an error string, with fixed message constants
 * that callers can compare the string against.
 */
package com.is.wenktag.models;

public class RequestResponse {

    public static final String OK = "ok";

    public static final String ERROR_GEO = "error while creating geofence";
    public static final String ERROR_TOKEN = "error login using token";
    public static final String NO_CONNECTION = "Unable to resolve host";
    /**
     * Package-private, so other classes in models can read and change these fields without the
     * setters.
     */
    boolean postResults = false;
    String error = "not used";

    /**
     * A default instance has postResults false and error "not used".
     */
    public RequestResponse() {};
    public RequestResponse( boolean postResults, String error ) {
        this.postResults = postResults;
        this.error = error;
    }

    public void setPostResults( boolean postResults ) { this.postResults = postResults; }

    public void setError( String error ) { this.error = error; }

    public boolean getPostResults() { return postResults; }

    public String getError() { return error; }
}
