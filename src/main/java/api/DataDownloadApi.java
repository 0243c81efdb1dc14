/*
 * Retrofit calls that page through downloadable materials and fetch the download URL for one of
 * them by resource name.
 */
package api;

import com.welriza.app.bean.data_download.DataDownloadUrlResponse;
import com.welriza.app.bean.data_download.DataListResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface DataDownloadApi {

    /**
     * The leading slash makes Retrofit resolve this path against the host root, dropping any path
     * in the base URL; the page number fills the path segment.
     */
    @GET("/Download/get/{page}")
    Observable<DataListResponse> getDataList(@Path("page") int pageId);

    @FormUrlEncoded
    @POST("/Download/getUrl")
    Observable<DataDownloadUrlResponse> getDownloadUrl(@Field("res_name") String type);

}
