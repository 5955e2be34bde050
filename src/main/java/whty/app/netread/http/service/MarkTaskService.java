/*
 * Retrofit interface for a teacher's marking overview: exam task list, teaching info, messages and
 * a paged report list. The teacher's personId is placed in the URL path rather than in the query.
 */
package whty.app.netread.http.service;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import whty.app.netread.entity.MarkExamTaskListBean;
import whty.app.netread.entity.MessageBean;
import whty.app.netread.entity.ReportBean;
import whty.app.netread.entity.TeacherInfo;

public interface MarkTaskService {
    @GET("exams/{teacherId}")
    Flowable<MarkExamTaskListBean> getMaskList(@Path("teacherId") String personId);
    @GET("teachingInfo/{teacherId}/{source}")
    Flowable<TeacherInfo> getTeacherInfoList(@Path("teacherId") String personId, @Path("source") int source);
    @GET("tasks/{teacherId}")
    Flowable<MessageBean> getMessageList(@Path("teacherId") String personId);
    /**
     * Page number and page size are path segments, so both must always be given; any extra filters
     * in the map are appended as query parameters.
     */
    @GET("reportIndex/{teacherId}/{curPage}/{pageSize}")
    Flowable<ReportBean> getReportList(@Path("teacherId") String personId, @Path("curPage") int curPage,
                                       @Path("pageSize") int pageSize,@QueryMap Map<String, String> params);
}
