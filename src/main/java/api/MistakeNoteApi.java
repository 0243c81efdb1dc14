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

import http.FieldParam;
import http.FormRequest;
import http.GetRequest;
import http.PostRequest;
import http.QueryParam;
import base.BaseResponse;
import rx.Observable;

/**
 * Declares the question, quota, ranking and wrong-question endpoints; all return cold Observables.
 */
public interface MistakeNoteApi {
    //------------------------------------------
    //                 错题本
    //------------------------------------------
    /**
     * 获取错题列表
     */
    @GetRequest("v1/Question/getList")
    Observable<QuestionsResponse> getQuestionList(@QueryParam("origin") String origin);

    //------------------------------------------
    //                 习题
    //------------------------------------------
    @GetRequest("v1/Question/getQuestion")
    Observable<QuestionResponse> getQuestion(@QueryParam("question_id") String questionId);

    /**
     * 提交答案
     */
    @PostRequest("v1/Question/submit")
    @FormRequest
    Observable<SubmitResponse> submitAnswer(@FieldParam("answer") String answer);

    /**
     * Posts to the Exercise path rather than Question, unlike the other endpoints here.
     */
    @PostRequest("v1/Exercise/payForResult")
    @FormRequest
    Observable<base.BaseResponse> payForResult(@FieldParam("question_id") String questionId);

    /**
     * 标记为感兴趣
     */
    @GetRequest("v1/Question/interesting")
    Observable<InterestingResponse> markInteresting(@QueryParam("question_id") String questionId, @QueryParam("interesting") int interesting);

    /**
     * 标记置顶
     */
    @GetRequest("v1/Question/top")
    Observable<TopResponse> setTop(@QueryParam("question_id") String questionId, @QueryParam("top") int top);

    //------------------------------------------
    //                 题库
    //------------------------------------------
    @GetRequest("v1/Question/getWrongQuota")
    Observable<WrongQuotaResponse> getWrongQuota();

    /**
     * Weekly ranking across users, with no parameters; getWeekUserRank below returns the caller's
     * own entry.
     */
    @GetRequest("v1/Question/getWeekRanking")
    Observable<QuestionWeekRankResponse> getWeekRank();

    @GetRequest("v1/Question/getWeekUserRanking")
    Observable<QuestionWeekUserRankResponse> getWeekUserRank();

    /**
     * rankInfoId is an entry id taken from a week ranking response.
     */
    @PostRequest("v1/Question/worship")
    @FormRequest
    Observable<QuestionWorshipResponse> worship(@FieldParam("rank_info_id") String rankInfoId);

    @GetRequest("v1/Question/getBoard")
    Observable<QuestionBoardResponse> getBoard();

    /**
     * questions is sent as a single query string. questionType and examId are boxed, so either may
     * be null.
     */
    @GetRequest("v1/Question/getMultiQuestions")
    Observable<MultiQuestionsResponse> getMultiQuestions(@QueryParam("questions") String questions,
                                                         @QueryParam("question_type") Integer questionType,
                                                         @QueryParam("exam_id") Integer examId);

    //------------------------------------------
    //                 错题
    //------------------------------------------
    @GetRequest("v1/Question/getWrongQuestionList")
    Observable<WrongQuestionListResponse> getWrongQuestionList(
            @QueryParam("parent_id") String parentId,
            @QueryParam("is_detail") int isDetail);

    /**
     * Same endpoint as getWrongQuestionList, called with paging and sort parameters instead of
     * is_detail.
     */
    @GetRequest("v1/Question/getWrongQuestionList")
    Observable<WrongQuestionListResponse> getWrongQuestionPage(
            @QueryParam("parent_id") String parentId,
            @QueryParam("current_page") int currentPage,
            @QueryParam("order") int order);

    /**
     * Same method name as SkillTreeApi.getSkillTree, but a different path and response type.
     */
    @GetRequest("v1/Question/getSkillTree")
    Observable<WrongQuestionTreeResponse> getSkillTree();

    @PostRequest("v1/Question/addWrongQuestion")
    @FormRequest
    Observable<BaseResponse> addWrongQuestion(@FieldParam("question_id") String questionId);

    /**
     * The "[]" suffix on the field name sends each id as a repeated question_id[] form field.
     */
    @PostRequest("v1/Question/delWrongQuestion")
    @FormRequest
    Observable<BaseResponse> deleteWrongQuestions(@FieldParam("question_id[]") String[] ids);

    /**
     * Attaches a note to a single question id.
     */
    @PostRequest("v1/Question/addWrongNote")
    @FormRequest
    Observable<BaseResponse> addWrongNote(@FieldParam("question_id") String id,
                                          @FieldParam("note") String note);
}
