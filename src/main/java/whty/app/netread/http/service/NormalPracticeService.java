/*
 * Retrofit interface for the normal-practice marking flow. Every call is a GET to the "router"
 * path, with the method parameter choosing the server operation and appKey, v, sessionId,
 * messageFormat and sign sent each time. Most calls come in pairs, where the second form adds a
 * qid to narrow the request to one question.
 */
package whty.app.netread.http.service;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import whty.app.netread.entity.normal.NormalDetailListBean;
import whty.app.netread.entity.normal.NormalQueryFinishedPaperResult;
import whty.app.netread.entity.normal.NormalQueryProblemResult;
import whty.app.netread.entity.normal.NormalSubmitResult;
import whty.app.netread.entity.normal.NormalSumbitProblemResult;

public interface NormalPracticeService {
    /**
     * Loads the detail list for a whole exam.
     */
    @GET("router")
    Flowable<NormalDetailListBean> normalPracticeDetail(
            @Query("appKey") String appkey,
            @Query("method") String method,
            @Query("v") String v,
            @Query("sessionId") String sessionId,
            @Query("messageFormat") String messageFormat,
            @Query("examId") String examId,
            @Query("sign") String sign);

    /**
     * Same call with a qid, so only that question is returned.
     */
    @GET("router")
    Flowable<NormalDetailListBean> normalPracticeDetail(
            @Query("appKey") String appkey,
            @Query("method") String method,
            @Query("v") String v,
            @Query("sessionId") String sessionId,
            @Query("messageFormat") String messageFormat,
            @Query("examId") String examId,
            @Query("qid") String qid,
            @Query("sign") String sign);

    /**
     * Queries papers already marked, for the whole exam or, in the next overload, one question.
     */
    @GET("router")
    Flowable<NormalQueryFinishedPaperResult> queryFinishPaper(
            @Query("appKey") String appkey,
            @Query("method") String method,
            @Query("v") String v,
            @Query("sessionId") String sessionId,
            @Query("messageFormat") String messageFormat,
            @Query("examId") String examId,
            @Query("sign") String sign);

    @GET("router")
    Flowable<NormalQueryFinishedPaperResult> queryFinishPaper(
            @Query("appKey") String appkey,
            @Query("method") String method,
            @Query("v") String v,
            @Query("sessionId") String sessionId,
            @Query("messageFormat") String messageFormat,
            @Query("examId") String examId,
            @Query("qid") String qid,
            @Query("sign") String sign);

    /**
     * Submits one mark; every value is sent as a String, including score, type, excellent and the
     * reset and over flags. All fifteen parameters are Strings, so the compiler cannot catch two
     * passed in swapped order.
     */
    @GET("router")
    Flowable<NormalSubmitResult> submit(
            @Query("appKey") String appkey,
            @Query("method") String method,
            @Query("v") String v,
            @Query("sessionId") String sessionId,
            @Query("messageFormat") String messageFormat,
            @Query("examId") String examId,
            @Query("id") String id,
            @Query("qid") String qid,
            @Query("score") String score,
            @Query("type") String type,
            @Query("excellent") String excellent,
            @Query("reset") String reset,
            @Query("over") String over,
            @Query("qnum") String qnum,
            @Query("sign") String sign);

    /**
     * Lists problem papers for the exam, or for one question in the overload below.
     */
    @GET("router")
    Flowable<NormalQueryProblemResult> queryProblemPaper(
            @Query("appKey") String appkey,
            @Query("method") String method,
            @Query("v") String v,
            @Query("sessionId") String sessionId,
            @Query("messageFormat") String messageFormat,
            @Query("examId") String examId,
            @Query("sign") String sign);

    @GET("router")
    Flowable<NormalQueryProblemResult> queryProblemPaper(
            @Query("appKey") String appkey,
            @Query("method") String method,
            @Query("v") String v,
            @Query("sessionId") String sessionId,
            @Query("messageFormat") String messageFormat,
            @Query("examId") String examId,
            @Query("qid") String qid,
            @Query("sign") String sign);

    /**
     * Unlike submit, this sends no examId, qid or type; the paper is found by id alone, along with
     * its score and the over flag.
     */
    @GET("router")
    Flowable<NormalSumbitProblemResult> submitProblemPaper(
            @Query("appKey") String appkey,
            @Query("method") String method,
            @Query("v") String v,
            @Query("sessionId") String sessionId,
            @Query("messageFormat") String messageFormat,
            @Query("id") String id,
            @Query("score") String score,
            @Query("over") String over,
            @Query("sign") String sign);

}
