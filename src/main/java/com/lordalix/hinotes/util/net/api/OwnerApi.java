package com.lordalix.hinotes.util.net.api;

import com.lordalix.hinotes.been.netbeen.HardwareVersion;
import com.lordalix.hinotes.been.netbeen.MacMobile;
import com.lordalix.hinotes.been.netbeen.NetDevice;
import com.lordalix.hinotes.been.netbeen.NetResult;
import com.lordalix.hinotes.been.netbeen.ONetResult;
import com.lordalix.hinotes.been.netbeen.OwnerUser;

import java.util.List;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Profiles, pens bound to users and firmware, on HiConfig.OWNER_URL. Requests are multipart
 * parts; replies are ONetResult, except getHardwareVersion.
 */
public interface OwnerApi {

    /**
     * Code 1 or 3005: the user has no profile yet.
     */
    @Multipart
    @POST("user/get")
    Observable<ONetResult<OwnerUser>> getUser(@Part("id") RequestBody id, @Part("token") RequestBody token);

    /**
     * data is the list of pens bound to the user, never null on success.
     */
    @Multipart
    @POST("device/list")
    Observable<ONetResult<List<NetDevice>>> getDevice(@Part("id") RequestBody id, @Part("token") RequestBody token);

    /**
     * Creates or updates the user's profile.
     */
    @Multipart
    @POST("user/set")
    Observable<ONetResult> setUserInfo(@Part("token") RequestBody token, @Part("id") RequestBody id,
                                       @Part("phone") RequestBody phone, @Part("nickname") RequestBody nickName);

    /**
     * Binds the pen with this mac to the user's phone.
     */
    @Multipart
    @POST("device/bind")
    Observable<ONetResult> uploadDevice(@Part("id") RequestBody id, @Part("token") RequestBody token,
                                        @Part("device_psw") RequestBody passWord, @Part("mac_addr") RequestBody mac);

    /**
     * Code 2008 or a null data: no phone is bound to the pen.
     */
    @Multipart
    @POST("device/mobile")
    Observable<ONetResult<MacMobile>> getMacMobile(@Part("token") RequestBody token, @Part("mac_addr") RequestBody mac);

    @Multipart
    @POST("device/unbind")
    Observable<ONetResult> delMac(@Part("token") RequestBody token, @Part("mac_addr") RequestBody mac);

    @GET("hardware/version")
    Observable<NetResult<HardwareVersion>> getHardwareVersion();

    @FormUrlEncoded
    @POST("user/destroy")
    Observable<ONetResult> destroyAccount(@Field("token") String token);
}
