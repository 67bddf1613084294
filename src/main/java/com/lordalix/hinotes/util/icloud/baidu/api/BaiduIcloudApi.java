package com.lordalix.hinotes.util.icloud.baidu.api;

import com.lordalix.hinotes.been.netbeen.BaiduLogin;
import com.lordalix.hinotes.been.netbeen.BaiduRefreshToken;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Baidu OAuth 2.0 token endpoint (https://openapi.baidu.com/).
 */
public interface BaiduIcloudApi {

    /**
     * Exchanges an authorization code for tokens (grant_type=authorization_code).
     */
    @GET("oauth/2.0/token")
    Observable<BaiduLogin> login(@Query("grant_type") String grantType,
                                 @Query("code") String code,
                                 @Query("client_id") String clientId,
                                 @Query("client_secret") String clientSecret,
                                 @Query("redirect_uri") String redirectUri);

    /**
     * Renews the tokens (grant_type=refresh_token).
     */
    @GET("oauth/2.0/token")
    Observable<BaiduRefreshToken> refreshToken(@Query("grant_type") String grantType,
                                               @Query("refresh_token") String refreshToken,
                                               @Query("client_id") String clientId,
                                               @Query("client_secret") String clientSecret);
}
