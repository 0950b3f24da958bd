/*
 * Both requests call the ApiClient singleton's service, pass the stream through
 * RxStreamHelper().io_MainV2() and subscribe with a Destiny wrapping the caller's callback.
 * Results and errors therefore reach the caller only through that callback.
 */
package com.oblarex.aishufa.draw

import com.oblarex.aishufa.pojo.bbbBean
import com.oblarex.aishufa.request.ReqPageInfo
import com.oblarex.aishufa.requestNet.ApiClient
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.Destiny
import com.oblarex.aishufa.requestNet.RxStreamHelper

/**
 *  用途：练字书法相关的数据请求
 */
object ShufaVM {


    /**
     *  书法接口，根据点读笔页码id获取 字帖id 与符合度
     */
    fun fetchPrtIdByBBBPageId(pageId: String, pagetype: Int, callback: DesCallBack<bbbBean>) {
        ApiClient.instance.getApiService().getKaixinPaperInfo(pageId, pagetype)
            .compose(RxStreamHelper().io_MainV2())
            .subscribe(Destiny(callback))
    }

    /**
     *  根据userId和字帖id获取 字帖坐标点
     */
    fun queryFormBasePageInfo(
        userId: Int,
        formSonp: String,
        callback: DesCallBack<ReqPageInfo.Data>
    ) {
        // userId is sent as an Int here, while the page lookup takes its id as a String.
        ApiClient.instance.getApiService().queryFormBasePageInfo(userId,formSonp)
            .compose(RxStreamHelper().io_MainV2())
            .subscribe(Destiny(callback))
    }

}
