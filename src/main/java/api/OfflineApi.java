/*
 * Lists offline trial classes one page at a time, either by page alone or with subject, grade and
 * difficulty filters, and fetches navigation configuration as raw text from an absolute static
 * URL.
 */
package api;

import com.welriza.app.bean.ldl.OfflineListResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit builds this interface. The absolute URL on getAppNavigateData bypasses the base URL.
 */
public interface OfflineApi {
    /**
     * 获取线下体验课程列表
     *
     * @param currentPage 当前页码
     */
    @GET("v1/offline/getList")
    Observable<OfflineListResponse> getOfflineListByPage(@Query("current_page") int currentPage);
    
    /**
     * This method uses the same path as getOfflineListByPage. Retrofit omits null filter strings,
     * so passing null for all three sends the same request as the page-only call.
     */
    @GET("v1/offline/getList")
    Observable<OfflineListResponse> getOfflineList(@Query("current_page") int currentPage,
                                                   @Query("subject_type") String subjectType,
                                                   @Query("grade") String grade,
                                                   @Query("difficult") String difficulty);

    /**
     * 获取导航栏数据
     */
    @GET("https://static.learnapp.example/json/appconfig/app_navigate_data.json")
    Observable<String> getAppNavigateData(@Query("timestamp") String timestamp);

}
