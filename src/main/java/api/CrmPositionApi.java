/*
 * Declares the GET endpoints that report course viewing to the server, every parameter sent as a
 * string query value. enterPlayback and enterLive mark the start of a section, and the keep-alive
 * endpoints carry the current position or the live room. Every method returns an Observable except
 * keepLivePlaybackCall, a Retrofit Call on the same path as keepLivePlayback that the caller
 * executes or enqueues itself.
 */
package api;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Call;
import rx.Observable;

/**
 * Retrofit leaves a query parameter out of the URL when its value is null, so keepLivePlayback
 * with a null roomIdPlayback sends the same query as keepLivePlaybackCall.
 */
public interface CrmPositionApi {

    /**
     * update课程进度
     *
     * @param classId    课程ID
     * @param subClassId 小节ID
     * @param totalTime  小节总时长
     */
    @GET("v1/user-course/enter-playback")
    Observable<base.BaseResponse> enterPlayback(@Query("classId") String classId,
                                                    @Query("subClassId") String subClassId,
                                                    @Query("totalTime") String totalTime);

    /**
     * 看点
     *
     * @param classId       课程ID
     * @param subClassId    小节ID
     * @param currentTime   观看时间
     * @param totalTime     小节总时长
     */
    @GET("v1/user-course/keeplive-playback")
    Call<base.BaseResponse> keepLivePlaybackCall(@Query("classId") String classId,
                                                     @Query("subClassId") String subClassId,
                                                     @Query("currentTime") String currentTime,
                                                     @Query("totalTime") String totalTime);


    /**
     * 开始直播
     *
     * @param classId    课程ID
     * @param subClassId 小节ID
     */
    @GET("v1/user-course/enter-live")
    Observable<base.BaseResponse> enterLive(@Query("classId") String classId,
                                                @Query("subClassId") String subClassId);
    /**
     * 看点上报使用
     */
    @GET("v1/user-course/keeplive-playback")
    Observable<base.BaseResponse> keepLivePlayback(@Query("classId") String classId,
                                                       @Query("subClassId") String subClassId,
                                                       @Query("currentTime") String currentTime,
                                                       @Query("totalTime") String totalTime,
                                                       @Query("room_id") String roomIdPlayback);

    /**
     * 看点上报使用
     *
     * @param classId    课程ID
     * @param subClassId 小节ID
     * @param roomId     直播间ID
     */
    @GET("v1/user-course/keeplive-live")
    Observable<base.BaseResponse> keepLiveRoom(@Query("classId") String classId,
                                                   @Query("subClassId") String subClassId,
                                                   @Query("room_id") String roomId);

}
