/*
 * Retrofit description of the document server's endpoints: create, preview, upload, fetch one,
 * list, delete and create from a template. Each call returns an RxJava Observable of a ResultBase,
 * so nothing is sent until it is subscribed. Form posts carry their arguments as url-encoded
 * fields and the GET calls carry them as query values.
 */
package com.fendanex.network.data;

import com.fendanex.network.data.entity.ResultBase;
import com.fendanex.network.data.entity.WpsFileModel;
import com.google.gson.JsonObject;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The document server's API; the signed-in user's token goes in the "token" header. */
public interface WpsNetService {

    /**
     * env and platform are sent as ints here, such as WpsConfig's codes; fileType and name go as
     * form fields.
     */
    @FormUrlEncoded
    @POST("file/new")
    Observable<ResultBase<JsonObject>> newFile(@Header("token") String token, @Field("appId") String appId, @Field("env") int env,
                                               @Field("fileType") String fileType, @Field("platform") int platform, @Field("name") String name);

    @GET("file/preview")
    Observable<ResultBase<JsonObject>> preview(@Header("token") String token, @Query("fileId") String fileId, @Query("fileType") String fileType);

    /**
     * Unlike newFile and newFileFromTemplate, env and platform are strings here, so int codes must
     * be turned into text before the call.
     */
    @FormUrlEncoded
    @POST("file/upload")
    Observable<ResultBase<JsonObject>> upload(@Header("token") String token, @Field("downloadUrl") String downloadUrl, @Field("fileType") String fileType,
                                              @Field("name") String name, @Field("appId") String appId, @Field("env") String env, @Field("platform") String platform);

    /**
     * fileId travels as text while WpsFileModel keeps it as an int; TemplateActivity passes
     * String.valueOf of the model's id.
     */
    @GET("file/info")
    Observable<ResultBase<WpsFileModel>> getNewFile(@Header("token") String token, @Query("fileId") String fileId);

    @GET("file/list")
    Observable<ResultBase<List<WpsFileModel>>> getUserFileList(@Header("token") String token);

    @FormUrlEncoded
    @POST("file/delete")
    Observable<ResultBase<Object>> deleteFile(@Header("token") String token, @Field("fileId") String fileId);

    /**
     * Takes the same int env and platform codes as newFile, with a templateId in place of fileType
     * and name.
     */
    @FormUrlEncoded
    @POST("file/template")
    Observable<ResultBase<JsonObject>> newFileFromTemplate(@Header("token") String token, @Field("templateId") String templateId,
                                                           @Field("appId") String appId, @Field("env") int env, @Field("platform") int platform);
}
