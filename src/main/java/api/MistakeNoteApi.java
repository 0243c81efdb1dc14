/*
 * Declares the Retrofit endpoints for the wrong-question book, single exercises, question bank
 * rankings and the wrong-question tree, each returning an Observable. Reads use GET with query
 * parameters; submitting, paying, worshipping and adding, deleting or noting wrong questions post
 * form fields. getWrongQuestionList and getWrongQuestionPage share one path but send different
 * queries, one asking for detail and the other for a page in a given order.
 */
package api;

import com.welriza.app.bean.course.InterestingResponse;
import com.welriza.app.bean.course.TopResponse;
import com.welriza.app.bean.exercise.MultiQuestionsResponse;
import com.welriza.app.bean.exercise.QuestionResponse;
import com.welriza.app.bean.exercise.QuestionsResponse;
import com.welriza.app.bean.exercise.SubmitResponse;
import com.welriza.app.bean.questions.QuestionBoardResponse;
import com.welriza.app.bean.questions.QuestionWeekRankResponse;
import com.welriza.app.bean.questions.QuestionWeekUserRankResponse;
import com.welriza.app.bean.questions.QuestionWorshipResponse;
import com.welriza.app.bean.questions.WrongQuestionListResponse;
import com.welriza.app.bean.questions.WrongQuestionTreeResponse;
import com.welriza.app.bean.questions.WrongQuotaResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import base.BaseResponse;
import rx.Observable;

public interface MistakeNoteApi {
    //------------------------------------------
    //                 错题本
    //------------------------------------------
    /**
     * 获取错题列表
     */
    @GET("v1/Question/getList")
    Observable<QuestionsResponse> getQuestionList(@Query("origin") String origin);

    //------------------------------------------
    //                 习题
    //------------------------------------------
    @GET("v1/Question/getQuestion")
    Observable<QuestionResponse> getQuestion(@Query("question_id") String questionId);

    /**
     * 提交答案
     */
    @POST("v1/Question/submit")
    @FormUrlEncoded
    Observable<SubmitResponse> submitAnswer(@Field("answer") String answer);

    /**
     * Unlike its neighbours this sits under the Exercise path rather than Question, and posts only
     * the question ID.
     */
    @POST("v1/Exercise/payForResult")
    @FormUrlEncoded
    Observable<base.BaseResponse> payForResult(@Field("question_id") String questionId);

    /**
     * 标记为感兴趣
     */
    @GET("v1/Question/interesting")
    Observable<InterestingResponse> markInteresting(@Query("question_id") String questionId, @Query("interesting") int interesting);

    /**
     * 标记置顶
     */
    @GET("v1/Question/top")
    Observable<TopResponse> setTop(@Query("question_id") String questionId, @Query("top") int top);

    //------------------------------------------
    //                 题库
    //------------------------------------------
    @GET("v1/Question/getWrongQuota")
    Observable<WrongQuotaResponse> getWrongQuota();

    @GET("v1/Question/getWeekRanking")
    Observable<QuestionWeekRankResponse> getWeekRank();

    @GET("v1/Question/getWeekUserRanking")
    Observable<QuestionWeekUserRankResponse> getWeekUserRank();

    @POST("v1/Question/worship")
    @FormUrlEncoded
    Observable<QuestionWorshipResponse> worship(@Field("rank_info_id") String rankInfoId);

    @GET("v1/Question/getBoard")
    Observable<QuestionBoardResponse> getBoard();

    /**
     * questionType and examId are boxed so they can be null, and Retrofit then drops that
     * parameter; for example a null examId sends only questions and question_type.
     */
    @GET("v1/Question/getMultiQuestions")
    Observable<MultiQuestionsResponse> getMultiQuestions(@Query("questions") String questions,
                                                         @Query("question_type") Integer questionType,
                                                         @Query("exam_id") Integer examId);

    //------------------------------------------
    //                 错题
    //------------------------------------------
    @GET("v1/Question/getWrongQuestionList")
    Observable<WrongQuestionListResponse> getWrongQuestionList(
            @Query("parent_id") String parentId,
            @Query("is_detail") int isDetail);

    @GET("v1/Question/getWrongQuestionList")
    Observable<WrongQuestionListResponse> getWrongQuestionPage(
            @Query("parent_id") String parentId,
            @Query("current_page") int currentPage,
            @Query("order") int order);

    /**
     * This tree answers with a WrongQuestionTreeResponse from the Question path, separate from
     * SkillTreeApi's tree on v1/SkillTree/get.
     */
    @GET("v1/Question/getSkillTree")
    Observable<WrongQuestionTreeResponse> getSkillTree();

    /**
     * Adding takes a single ID while deleting takes an array, so several wrong questions can be
     * removed in one request.
     */
    @POST("v1/Question/addWrongQuestion")
    @FormUrlEncoded
    Observable<BaseResponse> addWrongQuestion(@Field("question_id") String questionId);

    /**
     * Retrofit repeats the field once per array element, so {"3","7"} becomes
     * question_id[]=3&question_id[]=7, and an empty array sends no such field.
     */
    @POST("v1/Question/delWrongQuestion")
    @FormUrlEncoded
    Observable<BaseResponse> deleteWrongQuestions(@Field("question_id[]") String[] ids);

    @POST("v1/Question/addWrongNote")
    @FormUrlEncoded
    Observable<BaseResponse> addWrongNote(@Field("question_id") String id,
                                          @Field("note") String note);
}
