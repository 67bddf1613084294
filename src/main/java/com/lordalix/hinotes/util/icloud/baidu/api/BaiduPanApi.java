/*
 * Declares the Retrofit calls to the Baidu netdisk REST paths, each returning an RxJava Observable
 * that sends its request when subscribed. Every call names its operation in the method query
 * parameter and passes the OAuth access token as a query parameter, so one path such as
 * rest/2.0/xpan/file serves listing, folder creation, precreate and merge. An upload takes two of
 * these calls. First, createUploadTask with method=precreate yields an uploadid. Then mergeFile
 * with method=create sends that uploadid, with the same path, size and block_list, to assemble the
 * file.
 */
package com.lordalix.hinotes.util.icloud.baidu.api;

import com.lordalix.hinotes.been.netbeen.BaiduCreateDirBeen;
import com.lordalix.hinotes.been.netbeen.BaiduCreateUploadTaskBeen;
import com.lordalix.hinotes.been.netbeen.BaiduFileInfoBeen;
import com.lordalix.hinotes.been.netbeen.BaiduFileListBeen;
import com.lordalix.hinotes.been.netbeen.BaiduMergetFileBeen;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Baidu netdisk file API (https://pan.baidu.com/). POST bodies are sent as multipart form parts.
 */
public interface BaiduPanApi {

    /**
     * Lists one folder (method=list).
     */
    @GET("rest/2.0/xpan/file")
    Observable<BaiduFileListBeen> getFileList(@Query("method") String method,
                                              @Query("access_token") String accessToken,
                                              @Query("dir") String dir);

    /**
     * Creates a folder (method=create, isdir=1).
     */
    @Multipart
    @POST("rest/2.0/xpan/file")
    Observable<BaiduCreateDirBeen> createFileDir(@Query("method") String method,
                                                 @Query("access_token") String accessToken,
                                                 @Part("path") RequestBody path,
                                                 @Part("isdir") RequestBody isDir,
                                                 @Part("rtype") RequestBody rType);

    /**
     * Pre-creates an upload (method=precreate) and returns its uploadid.
     */
    @Multipart
    @POST("rest/2.0/xpan/file")
    Observable<BaiduCreateUploadTaskBeen> createUploadTask(@Query("method") String method,
                                                           @Query("access_token") String accessToken,
                                                           @Part("path") RequestBody path,
                                                           @Part("size") RequestBody size,
                                                           @Part("isdir") RequestBody isDir,
                                                           @Part("block_list") RequestBody blockList,
                                                           @Part("autoinit") RequestBody autoInit,
                                                           @Part("rtype") RequestBody rType);

    /**
     * As above, also keeping the note's own create and modify times (seconds).
     */
    @Multipart
    @POST("rest/2.0/xpan/file")
    Observable<BaiduCreateUploadTaskBeen> createUploadTask(@Query("method") String method,
                                                           @Query("access_token") String accessToken,
                                                           @Part("path") RequestBody path,
                                                           @Part("size") RequestBody size,
                                                           @Part("isdir") RequestBody isDir,
                                                           @Part("block_list") RequestBody blockList,
                                                           @Part("autoinit") RequestBody autoInit,
                                                           @Part("rtype") RequestBody rType,
                                                           @Part("local_ctime") RequestBody localCtime,
                                                           @Part("local_mtime") RequestBody localMtime);

    /**
     * Merges the uploaded blocks into the file (method=create).
     */
    @Multipart
    @POST("rest/2.0/xpan/file")
    Observable<BaiduMergetFileBeen> mergeFile(@Query("method") String method,
                                              @Query("access_token") String accessToken,
                                              @Part("path") RequestBody path,
                                              @Part("size") RequestBody size,
                                              @Part("isdir") RequestBody isDir,
                                              @Part("block_list") RequestBody blockList,
                                              @Part("uploadid") RequestBody uploadId,
                                              @Part("rtype") RequestBody rType);

    /**
     * Merge with the same parts as the overload above plus local_ctime and local_mtime, matching
     * the precreate overload that also takes them. Java picks the overload by argument count, so
     * passing the two extra bodies selects this one.
     */
    @Multipart
    @POST("rest/2.0/xpan/file")
    Observable<BaiduMergetFileBeen> mergeFile(@Query("method") String method,
                                              @Query("access_token") String accessToken,
                                              @Part("path") RequestBody path,
                                              @Part("size") RequestBody size,
                                              @Part("isdir") RequestBody isDir,
                                              @Part("block_list") RequestBody blockList,
                                              @Part("uploadid") RequestBody uploadId,
                                              @Part("rtype") RequestBody rType,
                                              @Part("local_ctime") RequestBody localCtime,
                                              @Part("local_mtime") RequestBody localMtime);

    /**
     * File manager operation (method=filemanager), here opera=delete with a JSON list of paths.
     */
    @Multipart
    @POST("rest/2.0/xpan/file")
    Observable<ResponseBody> deleteFile(@Query("method") String method,
                                        @Query("access_token") String accessToken,
                                        @Query("opera") String opera,
                                        @Part("async") RequestBody async,
                                        @Part("filelist") RequestBody fileList);

    /**
     * File metadata (method=filemetas); dlink=1 adds a download link. fsids is a JSON array.
     */
    @GET("rest/2.0/xpan/multimedia")
    Observable<BaiduFileInfoBeen> getFileInfo(@Query("method") String method,
                                              @Query("access_token") String accessToken,
                                              @Query("fsids") String fsIds,
                                              @Query("dlink") int dlink);
}
