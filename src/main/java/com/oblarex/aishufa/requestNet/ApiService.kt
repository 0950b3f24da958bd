/*
 * Retrofit declarations whose calls each return an Observable that sends its request on
 * subscription; CustomException can turn their errors into messages. The paths have no leading
 * slash and Api.APP_DOMAIN always ends in one, so each path is appended to the base path instead
 * of replacing its last segment. Most replies are wrapped in BaseJson, while the paper, TTS and
 * form-page calls parse a bare body.
 */
package com.oblarex.aishufa.requestNet

import com.oblarex.aishufa.pojo.AppNewVersionBean
import com.oblarex.aishufa.pojo.BaseJson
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
import com.oblarex.aishufa.request.ReqPageInfo
import com.oblarex.aishufa.v2.bean.CardManagerBean
import com.oblarex.aishufa.v2.bean.SyncCourseBean
import com.oblarex.aishufa.v2.bean.SyncCourseDetailBean
import com.oblarex.aishufa.v2.bean.TTSAudioBean
import com.oblarex.aishufa.v2.bean.WhiteMacBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The passport/content service, relative to Api.APP_DOMAIN. token is the passport auth_token.
 */
interface ApiService {
    /**
     * Each map entry becomes one form field, with the key sent as given and the value URL-encoded.
     */
    @FormUrlEncoded
    @POST("passport/login")
    fun passportLogin(@FieldMap map: Map<String, String>): Observable<BaseJson<LoginInfoBean>>

    @FormUrlEncoded
    @POST("passport/reg")
    fun passportReg(@FieldMap map: Map<String, String>): Observable<BaseJson<Map<String, String>>>

    @FormUrlEncoded
    @POST("passport/findPwd")
    fun passportFindPwd(@FieldMap map: Map<String, String>): Observable<BaseJson<Any>>

    @GET("lubo/juhe")
    fun requestLuboJuheData(@Query("list") list: String): Observable<BaseJson<JuheBean>>

    @GET("course/detail")
    fun requestVideoDetail(@Query("courseId") courseId: String): Observable<BaseJson<CourseDetailsBean>>

    @GET("course/videoUrl")
    fun requestVideoUrl(@Query("courseId") courseId: String, @Query("sectionId") sectionId: String): Observable<BaseJson<CourseVideoBean>>

    /**
     * token travels in the query string of a GET, as it does for card/list.
     */
    @GET("user/baseDetail")
    fun userBaseDetail(@Query("token") token: String, @Query("userId") userId: String): Observable<BaseJson<UserDataBean>>

    /**
     * token and userId go in the query string while the map fills the form body, all in the one
     * POST.
     */
    @FormUrlEncoded
    @POST("user/update")
    fun updateUser(@Query("token") token: String, @Query("userId") userId: String, @FieldMap map: Map<String, String>): Observable<BaseJson<BindingErrBean>>

    @FormUrlEncoded
    @POST("user/destroy")
    fun destroyUser(@Field("mobile") mobile: String, @Field("code") code: String): Observable<BaseJson<Any>>

    @FormUrlEncoded
    @POST("sms/send")
    fun smsSendVCodeToMobile(@Field("mobile") mobile: String, @Field("type") type: String): Observable<BaseJson<SendSmsCodeBean>>

    @GET("qiniu/token")
    fun getQiNiuToken(): Observable<BaseJson<QiniuBean>>

    /**
     * Retrofit repeats a list field once per item. For example, images [a, b] is sent as
     * images=a&images=b, and an empty list sends no images field.
     */
    @FormUrlEncoded
    @POST("advice/index")
    fun adviceIndex(@Field("content") content: String, @Field("images") images: List<String>, @Field("userId") userId: String, @Field("token") token: String): Observable<BaseJson<Any>>

    /** name: a word, a course section id, or a lesson's name. */
    @GET("video/play")
    fun requestVideoPlay(@Query("name") name: String): Observable<BaseJson<VideoPlayBean>>

    @GET("app/version")
    fun appVersionNew(): Observable<BaseJson<AppNewVersionBean>>

    @GET("pencil/index")
    fun pencilIndex(): Observable<BaseJson<HomeBean>>

    /**
     * Unlike most calls here, the reply is parsed straight into bbbBean, not inside BaseJson.
     */
    @GET("paper/info")
    fun getPaperInfo(@Query("pageId") pageId: String, @Query("pagetype") pagetype: Int): Observable<bbbBean>

    /** The paper of a pen page id, as a bare bbbBean. */
    @GET("paper/kaixin")
    fun getKaixinPaperInfo(@Query("pageId") pageId: String, @Query("pagetype") pagetype: Int): Observable<bbbBean>

    /** aipencil_theme 0: textbooks, 1: strokes and radicals. */
    @GET("pencil/course")
    fun getPencilCourse(@Query("aipencil_theme") aipencil_theme: Int): Observable<BaseJson<SyncCourseBean>>

    @GET("pencil/courseDetail")
    fun requestCourseDetail(@Query("id") id: String): Observable<BaseJson<SyncCourseDetailBean>>

    @FormUrlEncoded
    @POST("sms/valid")
    fun smsValid(@Field("mobile") mobile: String, @Field("type") type: String, @Field("code") code: String): Observable<BaseJson<Any>>

    @FormUrlEncoded
    @POST("user/bindMobile")
    fun userBindMobile(@Field("token") token: String, @Field("uid") uid: String, @Field("type") type: String, @Field("mobile") mobile: String, @Field("code") code: String): Observable<BaseJson<BindingErrBean>>

    @GET("card/list")
    fun getCardManagerList(@Query("token") token: String, @Query("userId") userId: String): Observable<BaseJson<CardManagerBean>>

    @GET("pencil/connect")
    fun pencilConnect(@Query("pen_mac") pen_mac: String): Observable<BaseJson<WhiteMacBean>>

    /**
     * The reply is a bare TTSAudioBean. Every argument is URL-encoded into the query string, so
     * long text lengthens the URL.
     */
    @GET("tts/mp3")
    fun requestTTSMp3(@Query("text") text: String, @Query("sign") sign: String, @Query("voice") voice: String, @Query("type") type: String): Observable<TTSAudioBean>

    /**
     * Reads the page data straight into the writing service's ReqPageInfo.Data, although the
     * address is on APP_DOMAIN. userId is sent as its decimal text.
     */
    @GET("form/basePageInfo")
    fun queryFormBasePageInfo(@Query("userId") userId: Int, @Query("formSonp") formSonp: String): Observable<ReqPageInfo.Data>
}
