/*
 * Retrofit calls for course videos: fetching a course page, saving watch progress, setting step,
 * collect, top and interesting flags, and posting or deleting replies. All of them return
 * Observables except deleteReply, which returns a Call that the caller must execute or enqueue.
 */
package api;

import com.welriza.app.bean.course.CourseVideoResponse;
import com.welriza.app.bean.course.InterestingResponse;
import com.welriza.app.bean.course.SaveVideoProgressRes;
import com.welriza.app.bean.course.StepResponse;
import com.welriza.app.bean.course.TopResponse;
import com.welriza.app.bean.user.collection.CollectsResponse;

import base.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface CourseApi {
    /**
     * The trailing slash is part of the request path as written.
     */
    @GET("v1/Courses/getCollects/")
    Observable<CollectsResponse> getCollects();

    @GET("v1/Courses/getCourse")
    Observable<CourseVideoResponse> getCourse(@Query("video_id") int video_id,
                                              @Query("need_vid") String need_vid,
                                              @Query("current_page") int current_page);

    @FormUrlEncoded
    @POST("v1/Courses/saveVideoProgress")
    Observable<SaveVideoProgressRes> saveVideoProgress(@Field("video_id") int video_id, @Field("progress") int progress);

    @GET("v1/Courses/step")
    Observable<StepResponse> getStep(@Query("video_id") int video_id, @Query("step") int step);

    /**
     * The collect state is changed through a GET with an int flag in the query, not through a
     * POST.
     */
    @GET("v1/Courses/collect")
    Observable<BaseResponse> collectVideo(@Query("video_id") int video_id, @Query("collect") int collect);

    @GET("v1/Courses/top")
    Observable<TopResponse> setTop(@Query("video_id") int video_id, @Query("top") int top);

    @GET("v1/Courses/interesting")
    Observable<InterestingResponse> setInteresting(@Query("video_id") int video_id, @Query("interesting") int interesting);

    /**
     * reply_to_id is an int and is always sent, so a top-level reply still carries some value for
     * it.
     */
    @FormUrlEncoded
    @POST("v1/Videoreply/new")
    Observable<BaseResponse> newReply(@Field("vid") int vid, @Field("content") String content, @Field("reply_to_id") int replyToId);

    @FormUrlEncoded
    @POST("v1/Videoreply/delete")
    Call<BaseResponse> deleteReply(@Field("id") int id);

}
