/*
 * Retrofit interface for the account calls. Each call is a GET to the same "router" path, and the
 * method query parameter tells the server which operation to run. Every call also carries appKey,
 * messageFormat, v and sign, and every call after login carries a sessionId. Because all
 * parameters are Strings, the compiler cannot catch two arguments passed in swapped order.
 */
package whty.app.netread.http.service;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import whty.app.netread.entity.LoginBean;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.entity.ResultBean;
import whty.app.netread.entity.SessionIdRefreshResult;

public interface LoginTaskService {

    /**
     * Login overload that also sends platform code, platform URL and an encryption flag; Retrofit
     * leaves out any query parameter whose argument is null.
     */
    @GET("router")
    Flowable<LoginBean> login(@Query("appKey") String appKey,
                              @Query("messageFormat") String messageFormat,
                              @Query("method") String method,
                              @Query("v") String v,
                              @Query("username") String username,
                              @Query("password") String password,
                              @Query("platformcode") String platformCode,
                              @Query("platformUrl") String platformUrl,
                              @Query("encryption") String encryption,
                              @Query("sign") String signValue);

    /**
     * Shorter login that sends only the username and password besides the common parameters.
     */
    @GET("router")
    Flowable<LoginBean> login(@Query("appKey") String appKey,
                              @Query("messageFormat") String messageFormat,
                              @Query("method") String method,
                              @Query("v") String v,
                              @Query("username") String username,
                              @Query("password") String password,
                              @Query("sign") String signValue);

    /**
     * Here sessionId and sign come before v, while in refreshSessionId v comes before sessionId;
     * callers must follow each method's own order.
     */
    @GET("router")
    Flowable<NetReadUser> getUserInfo(@Query("appKey") String appKey,
                                      @Query("messageFormat") String messageFormat,
                                      @Query("method") String method,
                                      @Query("sessionId") String sessionId,
                                      @Query("sign") String signValue,
                                      @Query("v") String v);

    /**
     * Exchanges the current sessionId for a refresh result; the sign is passed in as given and
     * nothing here computes it.
     */
    @GET("router")
    Flowable<SessionIdRefreshResult> refreshSessionId(@Query("appKey") String appKey,
                                                      @Query("messageFormat") String messageFormat,
                                                      @Query("method") String method,
                                                      @Query("v") String v,
                                                      @Query("sessionId") String sessionId,
                                                      @Query("sign") String signValue);

    /**
     * Ends the session named by sessionId; the reply is a generic ResultBean.
     */
    @GET("router")
    Flowable<ResultBean> logout(@Query("appKey") String appKey,
                                @Query("messageFormat") String messageFormat,
                                @Query("method") String method,
                                @Query("sessionId") String sessionId,
                                @Query("sign") String signValue,
                                @Query("v") String v
    );
}
