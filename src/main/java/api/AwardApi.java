/*
 * Declares three GET endpoints that claim a sharing reward, each answered with an AwardResponse;
 * the video and live ones carry an ID in the path.
 */
package api;

import com.welriza.app.bean.AwardResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface AwardApi {

    @GET("v1/Task/shareVideo/{id}")
    Observable<AwardResponse> getShareVideoAward(@Path("id") String planNodeId);

    @GET("v1/Task/shareLive/{subclass_id}")
    Observable<AwardResponse> getShareLiveAward(@Path("subclass_id") String planNodeId);

    @GET("v1/Task/shareInfo")
    Observable<AwardResponse> getShareInfoAward();
}
