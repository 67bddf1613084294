package com.lordalix.hinotes.util.icloud.baidu.api;

import com.lordalix.hinotes.been.netbeen.BaiduItemUploadBeen;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Baidu PCS block upload (https://d.pcs.baidu.com/).
 */
public interface BaiduPcsApi {

    /**
     * Uploads block partseq (0-based) of a pre-created upload (method=upload, type=tmpfile).
     */
    @Multipart
    @POST("rest/2.0/pcs/superfile2")
    Observable<BaiduItemUploadBeen> uploadItem(@Query("method") String method,
                                               @Query("access_token") String accessToken,
                                               @Query("type") String type,
                                               @Query("path") String path,
                                               @Query("uploadid") String uploadId,
                                               @Query("partseq") int partSeq,
                                               @Part MultipartBody.Part file);
}
