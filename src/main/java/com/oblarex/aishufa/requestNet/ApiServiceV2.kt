package com.oblarex.aishufa.requestNet

import com.oblarex.aishufa.pojo.BaseJson
import com.oblarex.aishufa.v2.bean.LoginDeviceBean

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Url

interface ApiServiceV2 {
    /** url: the device login address with the launching link's query (device_id, partner_id). */
    @GET
    fun loginByDevice(@Url url: String): Observable<BaseJson<LoginDeviceBean>>
}
