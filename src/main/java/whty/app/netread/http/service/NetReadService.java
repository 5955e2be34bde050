/*
 * Retrofit interface for the online-marking flow, keyed by the marker's personid and a squareId. A
 * caller loads the marking screen info and the list of squares, fetches the next paper, submits or
 * re-submits a score, reports a problem paper and reads history or marking speed. Several calls
 * are overloads of one path that add optional flags as query parameters.
 */
package whty.app.netread.http.service;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import whty.app.netread.entity.netread.AllSquareResult;
import whty.app.netread.entity.netread.HistoryListResult;
import whty.app.netread.entity.netread.MarkSpeedResult;
import whty.app.netread.entity.netread.NetReadPaperInfoResult;
import whty.app.netread.entity.netread.NetReadScoreResult;
import whty.app.netread.entity.netread.NetReadUiResult;
import whty.app.netread.entity.netread.SubmitProblmePaperResult;

public interface NetReadService {
    /**
     * Base form of the index call; the overloads below reach the same path and add only the
     * arbiter flag, or the arbiter and error flags.
     */
    @GET("pingyue/index")
    Flowable<NetReadUiResult> getNetReadPublicInfo(@Query("squareId") long squareId,
                                                   @Query("subjectId") long subjectId,
                                                   @Query("personid") String personId);
    @GET("pingyue/index")
    Flowable<NetReadUiResult> getNetReadPublicInfo(@Query("squareId") long squareId,
                                                   @Query("subjectId") long subjectId,
                                                   @Query("arbiter") boolean arbiter,
                                                   @Query("personid") String personId);
    /**
     * Booleans are sent as the text true or false.
     */
    @GET("pingyue/index")
    Flowable<NetReadUiResult> getNetReadPublicInfo(@Query("squareId") long squareId,
                                                   @Query("subjectId") long subjectId,
                                                   @Query("arbiter") boolean arbiter,
                                                   @Query("error") boolean error,
                                                   @Query("personid") String personId);

    /**
     * Here subjectId is a String placed in the path, while the index calls send it as a long query
     * value.
     */
    @GET("pingyue/query/{subjectId}/allSquare")
    Flowable<AllSquareResult> getSquaretList(@Path("subjectId") String subjectId,
                                                           @Query("personid") String personId,
                                                           @Query("squareId") int squareId );
    @GET("pingyue/query/{subjectId}/allSquare")
    Flowable<AllSquareResult> getSquaretList(@Path("subjectId") String subjectId,
                                             @Query("personid") String personId,
                                             @Query("squareId") int squareId,
                                             @Query("error") boolean isError);

    /**
     * A POST that sends only query parameters and no body; it asks for the paper to mark next.
     */
    @POST("pingyue/scoring/new")
    Flowable<NetReadPaperInfoResult> getPaperInfo(@Query("personid") String personId,
                                                  @Query("squareId") int squareId);

    @GET("pingyue/history")
    Flowable<HistoryListResult> getHistoryList(@Query("squareId") int squareId,
                                               @Query("personid") String personId);

    /**
     * Paged history; start and size are sent along with the square and marker.
     */
    @GET("pingyue/history")
    Flowable<HistoryListResult> getHistoryList(@Query("start") int start,@Query("size") int size,
    @Query("squareId") int squareId,@Query("personid") String personId
    );

    /**
     * The score body is a prebuilt RequestBody, so the caller chooses its content and media type.
     */
    @POST("pingyue/scoring")
    Flowable<NetReadScoreResult> submitScore(@Query("personid") String personId,
                                             @Query("squareId") int squareId,
                                             @Body RequestBody body);

    /**
     * Same inputs as submitScore, sent to the redo path to change a score given earlier.
     */
    @POST("pingyue/scoring/redo")
    Flowable<NetReadScoreResult> submitRemarkPaper(@Query("personid") String personId,
                                                   @Query("squareId") int squareId,
                                                   @Body RequestBody body);

    @GET("pingyue/realtime")
    Flowable<MarkSpeedResult> getMarkSpeed(@Query("personid") String personId,
                                    @Query("squareId") int squareId);

    /**
     * Reports the paper as a problem paper; the body is built by the caller, as with scores.
     */
    @POST("pingyue/scoring/problem")
    Flowable<SubmitProblmePaperResult> submitProblemPaper(@Query("personid") String personId,
                                                          @Query("squareId") int squareId,
                                                          @Body RequestBody body);
}
