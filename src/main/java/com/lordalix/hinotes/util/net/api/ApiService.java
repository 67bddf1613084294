package com.lordalix.hinotes.util.net.api;

import com.lordalix.hinotes.been.netbeen.CheckLogin;
import com.lordalix.hinotes.been.netbeen.Login;
import com.lordalix.hinotes.been.netbeen.NetResult;
import com.lordalix.hinotes.been.netbeen.NoteCheckCode;
import com.lordalix.hinotes.been.netbeen.NoteSendCode;
import com.lordalix.hinotes.been.netbeen.Register;
import com.lordalix.hinotes.been.netbeen.RequestSmsCodeBeen;
import com.lordalix.hinotes.been.netbeen.UserInfos;
import com.lordalix.hinotes.been.netbeen.VerifyCode;
import com.lordalix.hinotes.been.netbeen.VerifyNewCode;
import com.lordalix.hinotes.been.netbeen.VerifyPhone;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Phone accounts, on HiConfig.LOGIN_URL. Bodies are JSON; every reply is a NetResult. The session
 * (cookie and token headers) is set by login and register and carried by the interceptors.
 */
public interface ApiService {

    /**
     * data is true when the phone already has an account.
     */
    @POST("user/exists")
    Observable<NetResult<Boolean>> hadBeenRegistered(@Body VerifyPhone phone);

    @POST("sms/send")
    Observable<NetResult> sendPhoneVerificationCode(@Body RequestSmsCodeBeen been);

    @POST("user/login")
    Observable<NetResult> login(@Body Login login);

    @POST("user/register")
    Observable<NetResult> register(@Body Register register);

    @POST("user/logout")
    Observable<NetResult> logout();

    @GET("user/info")
    Observable<NetResult<UserInfos>> getUserInfo();

    @GET("user/checkLogin")
    Observable<NetResult<CheckLogin>> checkLoginStatus();

    @POST("phone/old/sendSms")
    Observable<NetResult> sendOldPhoneSms(@Body VerifyPhone phone);

    @POST("phone/old/verify")
    Observable<NetResult> verifyOldPhoneCode(@Body VerifyCode code);

    @POST("phone/new/sendSms")
    Observable<NetResult> sendNewPhoneGetSms(@Body VerifyPhone phone);

    /**
     * On success the server moves the account to the new phone.
     */
    @POST("phone/new/verify")
    Observable<NetResult> verifyNewPhoneCode(@Body VerifyNewCode code);

    @POST("device/sendCode")
    Observable<NetResult> noteSendCode(@Body NoteSendCode code);

    @POST("device/checkCode")
    Observable<NetResult> noteCheckCode(@Body NoteCheckCode code);
}
