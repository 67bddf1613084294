/*
 * Declares the Retrofit calls of the e-mail account server, one method per endpoint path. Each
 * form-encoded method sends its parameters as the fields named in @Field. logout and getUserInfo
 * send no fields. The password reset takes three calls in order: sendForgetPwdCode, then
 * verifyForgetPwdCode, then resetPwd.
 */
package com.lordalix.hinotes.util.net.api;

import com.lordalix.hinotes.been.netbeen.BaseForeignBeen;
import com.lordalix.hinotes.been.netbeen.EmailRegisterBeen;
import com.lordalix.hinotes.been.netbeen.EmailUser;
import com.lordalix.hinotes.been.netbeen.VerifyForgetPwdBeen;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * E-mail accounts, on HiConfig.FOREIGN_URL. Requests are form fields; every reply is a
 * BaseForeignBeen, whose message must be empty whenever its data matters (MyGsonConverterFactory
 * drops data when a message is present).
 */
public interface ForeignApi {

    /**
     * data is left untyped here, so callers can rely only on the code and the message.
     */
    @FormUrlEncoded
    @POST("auth/login")
    Observable<BaseForeignBeen> login(@Field("email") String email, @Field("password") String pwd);

    @POST("auth/logout")
    Observable<BaseForeignBeen> logout();

    @GET("user/info")
    Observable<BaseForeignBeen<EmailUser>> getUserInfo();

    @FormUrlEncoded
    @POST("register/sendCode")
    Observable<BaseForeignBeen> sendRegisterCodeEmail(@Field("email") String email);

    /**
     * data parses as EmailRegisterBeen, but only when the reply has no message.
     */
    @FormUrlEncoded
    @POST("register")
    Observable<BaseForeignBeen<EmailRegisterBeen>> register(@Field("app") String app, @Field("email") String email,
                                                            @Field("password") String pwd, @Field("code") String code);

    @FormUrlEncoded
    @POST("password/sendCode")
    Observable<BaseForeignBeen> sendForgetPwdCode(@Field("email") String email);

    /**
     * data parses as VerifyForgetPwdBeen, the reply that carries the token resetPwd needs.
     */
    @FormUrlEncoded
    @POST("password/verifyCode")
    Observable<BaseForeignBeen<VerifyForgetPwdBeen>> verifyForgetPwdCode(@Field("email") String email, @Field("code") String code);

    /**
     * @param token the token returned by verifyForgetPwdCode
     */
    @FormUrlEncoded
    @POST("password/reset")
    Observable<BaseForeignBeen> resetPwd(@Field("token") String token, @Field("password") String newPwd);

    @FormUrlEncoded
    @POST("code/send")
    Observable<BaseForeignBeen> sendSimpleEmailCode(@Field("email") String email);

    @FormUrlEncoded
    @POST("code/verify")
    Observable<BaseForeignBeen> verifySimpleEmailCode(@Field("email") String email, @Field("code") String code);
}
