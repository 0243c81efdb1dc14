package api;

import com.welriza.app.bean.oss.StsResponse;

import retrofit2.Call;
import retrofit2.http.GET;

import rx.Observable;

/**
 * Both methods hit the same STS endpoint. The Call form can run synchronously through execute, for
 * callers that cannot subscribe to an Observable.
 */
public interface OssStsApi {

    /*
    * 获取 OSS 的 STS 信息
    * */
    @GET("v1/Oss/getSts")
    Observable<StsResponse> getSts();

    /**
     * 以 Call 方式获取 STS 信息
     */
    @GET("v1/Oss/getSts")
    Call<StsResponse> getStsCall();
}
