/*
 * Declares the Retrofit endpoints of the app as methods whose annotations Retrofit turns into HTTP
 * calls. Every method except download sends a form-encoded POST to a relative path taken from the
 * HttpApi constants, so the path is resolved against the base URL of whichever Retrofit instance
 * creates this interface, and each parameter becomes one named form field. Those methods emit the
 * server reply decoded into an HttpResponse wrapping a bean or a list of beans, which is the
 * stream type ResponseTransformer and ErrorResponseTransformer work on. download instead fetches
 * an absolute address and returns the raw ResponseBody.
 */
package com.yj.led.network;

import com.yj.led.bean.CountBean;
import com.yj.led.bean.DeviceTokenBean;
import com.yj.led.bean.FirmwareInfoBean;
import com.yj.led.bean.FontManagerBeans;
import com.yj.led.bean.LoginBean;
import com.yj.led.bean.MaterialBean;
import com.yj.led.bean.MaterialTagBean;
import com.yj.led.bean.VersionBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    /** 获取版本信息 */
    @FormUrlEncoded
    @POST(HttpApi.getVersion)
    Observable<HttpResponse<VersionBean>> getVersion(@Field(value = "token")String token , @Field(value = "ts")long ts ,
                                                     @Field(value = "lang")String lang,@Field(value = "version")String version,
                                                     @Field(value = "app_key")String appKey);

    /** 【云证】获取设备授权码 */
    @FormUrlEncoded
    @POST(HttpApi.getDevice)
    Observable<HttpResponse<DeviceTokenBean>> getDevice(@Field(value = "token")String token , @Field(value = "ts")long ts ,
                                                        @Field(value = "id_dev")String id_dev);

    /** 【云证】获取固件升级信息 */
    @FormUrlEncoded
    @POST(HttpApi.getFirmware)
    Observable<HttpResponse<FirmwareInfoBean>> getFirmware(@Field(value = "token")String token ,
                                                           @Field(value = "ts")long ts ,
                                                           @Field(value = "version")String version);

    /** 【云证】获取字库信息 */
    @FormUrlEncoded
    @POST(HttpApi.getData)
    Observable<HttpResponse<List<FontManagerBeans>>> getData(@Field(value = "token")String token ,
                                                             @Field(value = "ts")long ts ,
                                                             @Field(value = "lang")String lang ,
                                                             @Field(value = "file_type")String file_type);

    /** 【云证】下载字库信息 */
    @FormUrlEncoded
    @POST(HttpApi.getData)
    Observable<HttpResponse<List<FontManagerBeans>>> getRes( @Field(value = "token")String token ,
                                                             @Field(value = "ts")long ts ,
                                                             @Field(value = "lang")String lang ,
                                                             @Field(value = "file_type")String file_type ,
                                                             @Field(value = "width")int width,
                                                             @Field(value = "height")int height,
                                                             @Field(value = "isCircle")int isCircle);



    /** 【素材库 - 素材】 登录 */
    @FormUrlEncoded
    @POST(HttpApi.getLogin)
    Observable<HttpResponse<LoginBean>> getLogin(@Field(value = "user")String user , @Field(value = "pwd")String pwd);

    /** 【素材库 - 素材】获取标签 */
    @FormUrlEncoded
    @POST(HttpApi.getMaterialTags)
    Observable<HttpResponse<List<MaterialTagBean>>> getMaterialTags(@Field(value = "w")int w , @Field(value = "h")int h ,
                                                            @Field(value = "lang")int language ,@Field(value = "model")int model,
                                                            @Field(value = "shape")int shape  ,@Field(value = "userid")String userid,
                                                            @Field(value = "ts")long ts ,@Field(value = "token")String token);
    /** 【素材库 - 素材】获取标签素材数量 */
    @FormUrlEncoded
    @POST(HttpApi.getMaterialTagsCount)
    Observable<HttpResponse<List<CountBean>>> getMaterialTagsCount(@Field(value = "w")int w , @Field(value = "h")int h ,
                                                           @Field(value = "lang")int language ,@Field(value = "shape")int shape  ,
                                                            @Field(value = "userid")String userid,@Field(value = "ts")long ts ,
                                                            @Field(value = "token")String token);

    /** 【素材库 - 素材】根据分类标签获取素材列表 */
    @FormUrlEncoded
    @POST(HttpApi.getMaterials)
    Observable<HttpResponse<List<MaterialBean>>> getMaterials(@Field(value = "w")int w , @Field(value = "h")int h ,
                                                              @Field(value = "lang")int language ,@Field(value = "shape")int shape  ,
                                                              @Field(value = "tags")int tags, @Field(value = "page_count")int page_count  ,
                                                              @Field(value = "page_index")int page_index,  @Field(value = "userid")String userid,
                                                              @Field(value = "ts")long ts ,@Field(value = "token")String token);
    /** 【素材库 - 素材】根据关键字获取素材列表 */
    @FormUrlEncoded
    @POST(HttpApi.getMaterialsByKey)
    Observable<HttpResponse<List<MaterialBean>>> getMaterialsByKey(@Field(value = "w")int w , @Field(value = "h")int h ,
                                                              @Field(value = "lang")int language ,@Field(value = "shape")int shape  ,
                                                              @Field(value = "page_count")int page_count,
                                                              @Field(value = "page_index")int page_index,  @Field(value = "userid")String userid,
                                                              @Field(value = "ts")long ts ,@Field(value = "token")String token,@Field(value = "key")String key);

    /** 【素材库 - 素材】 下载文件 */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
