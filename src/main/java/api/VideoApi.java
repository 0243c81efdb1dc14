/*
 * Retrofit calls for video play authorization: one v1 Call and three v3 Observables that differ in
 * their query values and reply classes.
 */
package api;

import com.welriza.app.bean.video.VideoPlayAuthResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface VideoApi {

    @GET("v1/Video/getVideoPlayAuth")
    Call<VideoPlayAuthResponse> getVideoPlayAuthCall(@Query("video_id") String video_id);

    /**
     * Parses into the ldl VideoPlayAuthResponse, not the imported one; goods_type is an int here
     * but a string in getVideoPlayAuthBySubclass.
     */
    @GET("v3/video/getVideoPlayAuth")
    Observable<com.welriza.app.bean.ldl.video.VideoPlayAuthResponse> getVideoPlayAuthLdl(@Query("video_id") String video_id,
                                                                                        @Query("goods_type") int goods_type,
                                                                                        @Query("subclass_id") String subclass_id);

    @GET("v3/video/getVideoPlayAuth")
    Observable<VideoPlayAuthResponse> getVideoPlayAuthBySubclass(@Query("video_id") String video_id,
                                                                 @Query("subclass_id") String subclass_id,
                                                                 @Query("goods_type") String goods_type);

    /**
     * Sends only video_id to the v3 path.
     */
    @GET("v3/video/getVideoPlayAuth")
    Observable<VideoPlayAuthResponse> getVideoPlayAuthById(@Query("video_id") String id);


}
