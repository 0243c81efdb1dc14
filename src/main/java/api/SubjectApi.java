/*
 * Retrofit call that fetches the subject list as an Observable.
 */
package api;

import com.welriza.app.bean.subject.SubjectListResponse;

import retrofit2.http.GET;

import rx.Observable;

public interface SubjectApi {

    @GET("v1/Subject/getList")
    Observable<SubjectListResponse> getSubjectList();
}
