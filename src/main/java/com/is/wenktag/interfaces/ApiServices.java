/*
 * Declares the Retrofit calls, each sent as a form-encoded POST. checkDevice.php takes a user,
 * password and device id and returns a list of PostResponse. ajax.html takes a svc name and a
 * params string.
 */
package com.is.wenktag.interfaces;

import com.is.wenktag.models.GurtamResponse;
import com.is.wenktag.models.PostResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiServices {

    @FormUrlEncoded
    @POST("checkDevice.php")
    Call<List<PostResponse>> authenticate(@Field("user") String user, @Field("passw") String password,
                                         @Field("dev_id") String imei);

    @FormUrlEncoded
    @POST("ajax.html")
    Call<GurtamResponse> wialonRequest(@Field("svc") String service, @Field("params") String param);

    /**
     * Unlike wialonRequest, this sends a sid field and returns the raw ResponseBody, so the caller
     * must parse the reply.
     */
    @FormUrlEncoded
    @POST("ajax.html")
    Call<ResponseBody> wialonRequestWithSid(@Field("svc") String service, @Field("params") String param, @Field("sid") String sid);

}
