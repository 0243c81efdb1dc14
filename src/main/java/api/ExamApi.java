/*
 * Retrofit calls for exams: listing them, reading info and statistics, fetching and answering
 * questions, submitting, starting, and handling image answers uploaded with OSS credentials.
 * Several endpoints have both a Call form and an Observable form; the Call forms send nothing
 * until execute or enqueue is run. Answers go as form posts to v1/Exam/answer in three variants
 * that differ in the type of the answer field and in an extra image field.
 */
package api;

import com.welriza.app.bean.AwardResponse;
import com.welriza.app.bean.contest.ContestListResponse;
import com.welriza.app.bean.contest.ExamExplainResponse;
import com.welriza.app.bean.contest.ExamQuestionsResponse;
import com.welriza.app.bean.contest.ImageAnswerResponse;
import com.welriza.app.bean.contest.OssResponse;
import com.welriza.app.bean.contest.RankResponse;
import com.welriza.app.bean.contest.SetDiffcultResponse;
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

public interface ExamApi {


    @GET("v1/Exam/getStatistic")
    Observable<RankResponse> getExamStatistic(@Query("exam_id") int exam_id);

    @GET("v1/Exam/getInfo")
    Observable<ExamExplainResponse> getExamInfo(@Query("exam_id") int exam_id);

    /**
     * Call twin of getExamStatistic.
     */
    @GET("v1/Exam/getStatistic")
    Call<RankResponse> getExamStatisticCall(@Query("exam_id") int exam_id);

    /**
     * Sends only current_page, unlike getExamPages, which adds exam_type and is_all to the same
     * path.
     */
    @GET("v1/Exam/getPages")
    Call<ContestListResponse> getPagesCall(@Query("current_page") int current_page);

    @GET("v1/Exam/getPages")
    Observable<ContestListResponse> getExamPages(@Query("current_page") int current_page,
                                                 @Query("exam_type") String exam_type,
                                                 @Query("is_all") int is_all);

    @GET("v1/Exam/getList")
    Observable<ExamQuestionsResponse> getExamQuestions(@Query("exam_id") int exam_id);

    /**
     * Here answer is an int and img_answer is a string; a null img_answer is left out of the form.
     */
    @FormUrlEncoded
    @POST("v1/Exam/answer")
    Observable<BaseResponse> submitAnswerWithImage(@Field("exam_id") int exam_id,
                                                   @Field("id") int id,
                                                   @Field("sub_id") int sub_id,
                                                   @Field("answer") int answer,
                                                   @Field("img_answer") String img_answer);

    /**
     * Same request as submitAnswer, but returned as a Call.
     */
    @Deprecated
    @FormUrlEncoded
    @POST("v1/Exam/answer")
    Call<BaseResponse> submitAnswerDeprecated(@Field("exam_id") int exam_id,
                                              @Field("id") int id,
                                              @Field("sub_id") int sub_id,
                                              @Field("answer") String answer);

    @FormUrlEncoded
    @POST("v1/Exam/answer")
    Observable<BaseResponse> submitAnswer(@Field("exam_id") int exam_id,
                                          @Field("id") int id,
                                          @Field("sub_id") int sub_id,
                                          @Field("answer") String answer);

    @FormUrlEncoded
    @POST("v1/Exam/submit")
    Observable<AwardResponse> submitExam(@Field("exam_id") int exam_id);

    /**
     * Starting an exam is a GET that returns a Call, so the caller decides when it is sent.
     */
    @GET("v1/Exam/start")
    Call<BaseResponse> startExam(@Query("exam_id") int exam_id);

    @GET("v1/Exam/getQuestionWithoutHtml")
    Call<QuestionOperateResponse> getQuestionWithoutHtml(@Query("question_id") int question_id,
                                                         @Query("exam_id") int exam_id);

    /**
     * Returns the raw body as a String, which needs a Retrofit converter able to produce strings;
     * the question id fills the path and exam_id goes in the query.
     */
    @GET("v1/Exam/showQuestion/{id}")
    Call<String> showQuestion(@Path("id") int question_id,
                              @Query("exam_id") int exam_id);

    /**
     * question_id is a string here, though getQuestionWithoutHtml takes question_id as an int.
     */
    @GET("v1/Exam/delAnswerImg")
    Observable<BaseResponse> deleteAnswerImage(@Query("exam_id") int exam_id,
                                               @Query("question_id") String question_id,
                                               @Query("sub_id") int sub_id,
                                               @Query("code") String code);

    /**
     * Call and Observable forms of the same credential request used for uploading an answer image.
     */
    @GET("v1/Exam/getAnswerOssSts")
    Call<OssResponse> getAnswerOssStsCall(@Query("exam_id") int exam_id,
                                          @Query("question_id") String question_id,
                                          @Query("sub_id") int sub_id);

    @GET("v1/Exam/getAnswerOssSts")
    Observable<OssResponse> getAnswerOssSts(@Query("exam_id") int exam_id,
                                            @Query("question_id") String question_id,
                                            @Query("sub_id") int sub_id);

    @GET("v1/Exam/getAnswerImg")
    Observable<ImageAnswerResponse> getAnswerImage(@Query("exam_id") int exam_id,
                                                   @Query("question_id") String question_id);

    /**
     * Lives under v1/Question rather than v1/Exam; question_index and setdifficult are ints that
     * are always in the query.
     */
    @GET("v1/Question/setdifficult")
    Observable<SetDiffcultResponse> setQuestionDifficulty(@Query("question_id") String question_id,
                                                          @Query("question_index") int question_index,
                                                          @Query("setdifficult") int setdifficult);

}
