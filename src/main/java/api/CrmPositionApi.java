package api;

import http.GetRequest;
import http.QueryParam;
import retrofit2.Call;
import rx.Observable;

/**
 * Reports course progress, with every value sent as a string query parameter.
 */
public interface CrmPositionApi {

    /**
     * update课程进度
     *
     * @param classId    课程ID
     * @param subClassId 小节ID
     * @param totalTime  小节总时长
     */
    @GetRequest("v1/user-course/enter-playback")
    Observable<base.BaseResponse> enterPlayback(@QueryParam("classId") String classId,
                                                    @QueryParam("subClassId") String subClassId,
                                                    @QueryParam("totalTime") String totalTime);

    /**
     * 看点
     *
     * @param classId       课程ID
     * @param subClassId    小节ID
     * @param currentTime   观看时间
     * @param totalTime     小节总时长
     */
    @GetRequest("v1/user-course/keeplive-playback")
    Call<base.BaseResponse> keepLivePlaybackCall(@QueryParam("classId") String classId,
                                                     @QueryParam("subClassId") String subClassId,
                                                     @QueryParam("currentTime") String currentTime,
                                                     @QueryParam("totalTime") String totalTime);


    /**
     * 开始直播
     *
     * @param classId    课程ID
     * @param subClassId 小节ID
     */
    @GetRequest("v1/user-course/enter-live")
    Observable<base.BaseResponse> enterLive(@QueryParam("classId") String classId,
                                                @QueryParam("subClassId") String subClassId);
    /**
     * 看点上报使用
     */
    @GetRequest("v1/user-course/keeplive-playback")
    Observable<base.BaseResponse> keepLivePlayback(@QueryParam("classId") String classId,
                                                       @QueryParam("subClassId") String subClassId,
                                                       @QueryParam("currentTime") String currentTime,
                                                       @QueryParam("totalTime") String totalTime,
                                                       @QueryParam("room_id") String roomIdPlayback);

    /**
     * 看点上报使用
     *
     * @param classId    课程ID
     * @param subClassId 小节ID
     * @param roomId     直播间ID
     */
    @GetRequest("v1/user-course/keeplive-live")
    Observable<base.BaseResponse> keepLiveRoom(@QueryParam("classId") String classId,
                                                   @QueryParam("subClassId") String subClassId,
                                                   @QueryParam("room_id") String roomId);

}
