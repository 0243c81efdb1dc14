/*
 * Retrofit calls for practice questions: listing, fetching, rendering, submitting and paying for
 * results, plus question flags under v1/Question. The whole interface is marked deprecated, so
 * each of its methods counts as deprecated. Fetching and submitting return Calls, while the flag
 * calls return Observables.
 */
package api;

import com.welriza.app.bean.course.InterestingResponse;
import com.welriza.app.bean.course.StepResponse;
import com.welriza.app.bean.course.TopResponse;
import com.welriza.app.bean.exercise.MultiQuestionsResponse;
import com.welriza.app.bean.exercise.QuestionsResponse;
import com.welriza.app.bean.exercise.SubmitResponse;
import com.welriza.app.bean.exercise.question.QuestionOperateResponse;

import base.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

@Deprecated
public interface ExerciseApi {

    @GET("v1/Exercise/getList")
    Call<QuestionsResponse> getQuestionsList(@Query("origin") String origin);

    @GET("v1/Exercise/getQuestionWithoutHtml")
    Call<QuestionOperateResponse> getQuestionWithoutHtmlCall(@Query("question_id") String question_id);

    @FormUrlEncoded
    @POST("v1/Exercise/submit")
    Call<SubmitResponse> submitExercise(@Field("answer") String answer);

    @GET("v1/Exercise/getMultiQuestions")
    Call<MultiQuestionsResponse> getMultiQuestions(@Query("questions") String questions);

    /**
     * Parses into BaseResponse, so only the shared response fields are read.
     */
    @GET("v1/Exercise/getQuestion")
    Call<BaseResponse> getQuestionCall(@Query("question_id") String question_id);

    /**
     * showQuestionCall and showQuestionObservable request the same page as a raw String, one as a
     * Call and one as an Observable; both need a converter that yields strings.
     */
    @GET("v1/Exercise/showQuestion/{id}")
    Call<String> showQuestionCall(@Path("id") String question_id);

    @GET("v1/Exercise/showQuestion/{id}")
    Observable<String> showQuestionObservable(@Path("id") String id);

    @FormUrlEncoded
    @POST("v1/Exercise/payForResult")
    Call<BaseResponse> payForResult(@Field("question_id") String question_id);

    @GET("v1/Question/interesting")
    Observable<InterestingResponse> interestingQuestion(@Query("question_id") String question_id, @Query("interesting") int interesting);

    @GET("v1/Question/step")
    Observable<StepResponse> stepQuestion(@Query("question_id") String question_id, @Query("step") int step);

    @GET("v1/Question/top")
    Observable<TopResponse> topQuestion(@Query("question_id") String question_id, @Query("top") int top);
}
