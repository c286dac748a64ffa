/*
 * Retrofit declaration of two Google Analytics collect hits: an event and a screen view. The fixed
 * part of each query, including hit type and property id, sits in the path string, and each @Query
 * argument is appended after it. Retrofit skips a parameter whose argument is null, so callers can
 * leave fields out. The relative collect path resolves against the client's base URL.
 */
package com.sysabex.dssgate.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleAnalyticsService {
    /**
     * Takes three cd parameters that sendScreenView lacks (cd118, cd94 and cd6), plus ec, ea and
     * el.
     */
    @GET("collect?payload_data&v=1&t=event&tid=UA-000000000-0")
    Call<ResponseBody> sendGaEvent(@Query("cid") String cid,
                                   @Query("cd119") String cd119,
                                   @Query("cd118") String cd118,
                                   @Query("cd94") String cd94,
                                   @Query("cd6") String cd6,
                                   @Query("cd53") String cd53,
                                   @Query("cd55") String cd55,
                                   @Query("cd1") String cd1,
                                   @Query("uid") String uid,
                                   @Query("an") String an,
                                   @Query("av") String av,
                                   @Query("aid") String aid,
                                   @Query("ec") String ec,
                                   @Query("ea") String ea,
                                   @Query("el") String el);


    /**
     * Uses the same parameters as sendGaEvent minus cd118, cd94 and cd6, with cd in place of ec,
     * ea and el.
     */
    @GET("collect?payload_data&v=1&t=screenview&tid=UA-000000000-0")
    Call<ResponseBody> sendScreenView(@Query("cid") String cid,
                                      @Query("cd119") String cd119,
                                      @Query("cd53") String cd53,
                                      @Query("cd55") String cd55,
                                      @Query("cd1") String cd1,
                                      @Query("uid") String uid,
                                      @Query("an") String an,
                                      @Query("av") String av,
                                      @Query("aid") String aid,
                                      @Query("cd") String cd);
}
