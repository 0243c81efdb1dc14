package api;

import com.welriza.app.bean.AwardResponse;

import http.GetRequest;
import http.PathParam;
import rx.Observable;

/**
 * Claims rewards for sharing; each call returns an AwardResponse.
 */
public interface AwardApi {

    @GetRequest("v1/Task/shareVideo/{id}")
    Observable<AwardResponse> getShareVideoAward(@PathParam("id") String planNodeId);

    /**
     * The subclass_id path segment receives the planNodeId argument.
     */
    @GetRequest("v1/Task/shareLive/{subclass_id}")
    Observable<AwardResponse> getShareLiveAward(@PathParam("subclass_id") String planNodeId);

    @GetRequest("v1/Task/shareInfo")
    Observable<AwardResponse> getShareInfoAward();
}
