/*
 * Retrofit reads for class center content: app info, a paged article list and one ad by type, each
 * as an Observable.
 */
package api;

import com.welriza.app.bean.class_center.AdResponse;
import com.welriza.app.bean.class_center.InfoResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ClassCenterApi {
    @GET("v1/Classcenter/getAppInfo")
    Observable<InfoResponse> getAppInfo();

    /**
     * Returns the same InfoResponse shape as getAppInfo, one page at a time.
     */
    @GET("v1/Classcenter/getAppMoreArticle")
    Observable<InfoResponse> getAppMoreArticle(@Query("page") int page,
                                               @Query("page_size") int pageSize);

    @GET("v1/Classcenter/getSingleAd")
    Observable<AdResponse> getSingleAd(@Query("type") int type);
}
