/*
 * Wraps each backend request the app makes in one function: it takes the service from ApiClient,
 * builds the call, sets its threads and subscribes a Destiny built around the caller's
 * DesCallBack. Most functions compose RxStreamHelper.io_Main, which unwraps the BaseJson envelope
 * so the callback sees only the data or an error. getPaperInfo and requestTTSMp3 compose io_MainV2
 * instead, which passes the response through unchanged. The object holds no state and each
 * function returns Unit, so results reach the caller only through the callback.
 */
package com.oblarex.aishufa.requestNet

import com.oblarex.aishufa.pojo.AppNewVersionBean
import com.oblarex.aishufa.pojo.BindingErrBean
import com.oblarex.aishufa.pojo.CourseDetailsBean
import com.oblarex.aishufa.pojo.CourseVideoBean
import com.oblarex.aishufa.pojo.HomeBean
import com.oblarex.aishufa.pojo.JuheBean
import com.oblarex.aishufa.pojo.LoginInfoBean
import com.oblarex.aishufa.pojo.QiniuBean
import com.oblarex.aishufa.pojo.SendSmsCodeBean
import com.oblarex.aishufa.pojo.UserDataBean
import com.oblarex.aishufa.pojo.VideoPlayBean
import com.oblarex.aishufa.pojo.bbbBean
import com.oblarex.aishufa.v2.bean.CardManagerBean
import com.oblarex.aishufa.v2.bean.LoginDeviceBean
import com.oblarex.aishufa.v2.bean.SyncCourseBean
import com.oblarex.aishufa.v2.bean.SyncCourseDetailBean
import com.oblarex.aishufa.v2.bean.TTSAudioBean
import com.oblarex.aishufa.v2.bean.WhiteMacBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object MainVM {
    //登录
    fun login(mobile:String,password:String,callback:DesCallBack<LoginInfoBean>) {
        // A fresh mutable map is built on every call; mobile and password come from the caller,
        // while sign is filled with a fixed value here rather than supplied by the caller.
        val pramas:MutableMap<String,String> = mutableMapOf()
        pramas["mobile"] = mobile
        pramas["password"] = password
        pramas["sign"] = ""
        // The raw call is subscribed on a new thread and observed on the main thread before
        // io_Main is composed, so io_Main's envelope check runs on the main thread and the
        // callback gets the LoginInfoBean from the data field, or an error for any other status.
        ApiClient.instance.getApiService()
                .passportLogin(pramas)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }
    //注册
    fun register(map:Map<String,String>,callback:DesCallBack<Map<String, String>>) {
        // Unlike login, the caller's map is forwarded with no keys added, and the reply's data is
        // read as a plain string map.
        ApiClient.instance.getApiService()
                .passportReg(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //找回密码
    fun passportFindPwd(map:Map<String,String>,callback:DesCallBack<Any>) {
        // The result type is Any, so the callback only tells success apart from an ApiException or
        // an error mapped by CustomException.handleException.
        ApiClient.instance.getApiService()
                .passportFindPwd(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //录播聚合数据
    fun requestLuboJuheData(list:String,callback: DesCallBack<JuheBean>) {
        ApiClient.instance.getApiService()
                .requestLuboJuheData(list)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //课程详情
    fun requestVideoDetail(courseId:String,callback:DesCallBack<CourseDetailsBean>) {
        ApiClient.instance.getApiService()
                .requestVideoDetail(courseId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //获取课程播放数据
    fun requestVideoUrl(courseId:String,sectionId:String,callback:DesCallBack<CourseVideoBean>) {
        // Both ids go to the service in this order: course first, then section.
        ApiClient.instance.getApiService()
                .requestVideoUrl(courseId,sectionId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //获取用户信息
    fun requestUserInfo(token:String,userId:String,callback:DesCallBack<UserDataBean>) {
        // token and userId are passed on every call because this object keeps no login session of
        // its own.
        ApiClient.instance.getApiService()
                .userBaseDetail(token,userId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //完善用户信息
    fun updateUser(token:String,userId:String,map:Map<String,String>,callback:DesCallBack<BindingErrBean>) {
        // The fields in map are sent as given, and the data of a successful reply is read as a
        // BindingErrBean.
        ApiClient.instance.getApiService()
                .updateUser(token,userId,map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //注销用户
    fun destroyUser(mobile:String,code:String,callback:DesCallBack<Any>) {
        ApiClient.instance.getApiService()
                .destroyUser(mobile,code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //发送验证码
    fun sendRegCode(mobile:String,callback:DesCallBack<SendSmsCodeBean>) {
        // The second argument is a fixed "1"; smsValid and userBindMobile pass the same fixed
        // value.
        ApiClient.instance.getApiService()
                .smsSendVCodeToMobile(mobile,"1")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //获取七牛token
    fun getQiNiuToken(callback:DesCallBack<QiniuBean>){
        ApiClient.instance.getApiService()
                .getQiNiuToken()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //意见反馈
    fun adviceIndex(content:String,images:List<String>,userId:String,token:String,callback:DesCallBack<Any>) {
        // Unlike the other functions, this chain sets no thread itself, so io_Main's
        // subscribeOn(Schedulers.io()) decides where the request starts, and results move to the
        // main thread only at the end of io_Main.
        ApiClient.instance.getApiService()
                .adviceIndex(content,images,userId,token)
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //获取视频播放地址
    fun requestVideoPlay(name:String,callback:DesCallBack<VideoPlayBean>){
        ApiClient.instance.getApiService()
                .requestVideoPlay(name)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //app升级
    fun appVersionNew(callback:DesCallBack<AppNewVersionBean>) {
        ApiClient.instance.getApiService()
                .appVersionNew()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //首页列表案v2
    fun pencilIndex(callback:DesCallBack<HomeBean>) {
        ApiClient.instance.getApiService()
                .pencilIndex()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    /**
     * 得到卡板的场景
     */
    fun getPaperInfo(form: Int, pageId: String, pagetype: Int, callback: DesCallBack<bbbBean>) {
        //form为1或2时分别请求不同接口，其它值不发起请求
        when (form) {
            // Form 1 calls getPaperInfo and composes io_MainV2, so the callback gets the bbbBean
            // exactly as returned, with no BaseJson status check.
            1 ->
                ApiClient.instance.getApiService()
                        .getPaperInfo(pageId,pagetype)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxStreamHelper().io_MainV2())
                        .subscribe(Destiny(callback))
            // Form 2 differs only in calling getKaixinPaperInfo; both branches feed the same
            // callback type.
            2 ->
                ApiClient.instance.getApiService()
                        .getKaixinPaperInfo(pageId,pagetype)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxStreamHelper().io_MainV2())
                        .subscribe(Destiny(callback))

        }
    }

    //aiPencil课程
    fun getAiPencilCourse(aipencil_theme:Int,callback:DesCallBack<SyncCourseBean>){
        ApiClient.instance.getApiService()
                .getPencilCourse(aipencil_theme)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //获取单元内课程列表
    fun requestCourseDetail(id:String,callback:DesCallBack<SyncCourseDetailBean>) {
        ApiClient.instance.getApiService()
                .requestCourseDetail(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //验证验证码
    fun smsValid(mobile:String,code:String,callback: DesCallBack<Any>) {
        // The code is checked with the same fixed "1" that sendRegCode sends; the result is Any,
        // so only success or failure reaches the callback.
        ApiClient.instance.getApiService()
                .smsValid(mobile,"1",code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //绑定手机号
    fun userBindMobile(token:String,uid:String,mobile:String,code:String,callback: DesCallBack<BindingErrBean>) {
        // The fixed "1" is passed between uid and mobile, matching the value used by sendRegCode
        // and smsValid.
        ApiClient.instance.getApiService()
                .userBindMobile(token,uid,"1",mobile,code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //获取卡片管理列表
    fun getCardManagerList(token:String,userId:String,callback:DesCallBack<CardManagerBean>) {
        ApiClient.instance.getApiService()
                .getCardManagerList(token,userId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //设备端登录
    fun loginByDevice(url:String,callback: DesCallBack<LoginDeviceBean>) {
        // This is the only function that uses getApiServiceV2 instead of getApiService; url is
        // handed to loginByDevice whole.
        ApiClient.instance.getApiServiceV2()
                .loginByDevice(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }
    /**
     * Sends the pen's MAC string to pencilConnect and passes the WhiteMacBean in the data field to
     * the callback after io_Main's status check.
     */
    fun pencilConnect(pen_mac:String,callback: DesCallBack<WhiteMacBean>) {
        ApiClient.instance.getApiService()
                .pencilConnect(pen_mac)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_Main())
                .subscribe(Destiny(callback))
    }

    //文字转换语音
    fun requestTTSMp3(text:String,sign:String,callback:DesCallBack<TTSAudioBean>) {
        // The voice name and the last argument are fixed constants, so only text and sign come
        // from the caller; io_MainV2 hands the TTSAudioBean over without a status check.
        ApiClient.instance.getApiService()
                .requestTTSMp3(text,sign,"Guozi","2")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxStreamHelper().io_MainV2())
                .subscribe(Destiny(callback))
    }
}
