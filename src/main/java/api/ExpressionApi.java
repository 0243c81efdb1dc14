/*
 * Retrofit call that loads expression data from express.json as an Observable.
 */
package api;

import annotation.CacheMarker;

import com.welriza.app.bean.live.Expression;

import retrofit2.http.GET;

import rx.Observable;

public interface ExpressionApi {

    @CacheMarker
    @GET("express.json")
    Observable<Expression> getExpressions();

}
