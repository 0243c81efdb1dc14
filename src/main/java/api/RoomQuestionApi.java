package api;

import com.welriza.app.bean.ldl.liveroom.LiveCurrentQuestionResponse;
import com.welriza.app.bean.ldl.liveroom.LiveSubmitQuestionResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import base.BaseResponse2;

import java.util.Map;

import rx.Observable;

/**
 * 直播答题相关接口
 */

public interface RoomQuestionApi {

    /**
     * 用户查看问题
     * @param questionId
     */
    @GET("v1/roomquestion/userSeeQuestion")
    Observable<BaseResponse2> getUserSeeQuestion(@Query("question_id") int questionId);


    /**
     * 提交答案
     * @param requestBody
     */
    @POST("v1/roomquestion/submitAnswer")
    Observable<LiveSubmitQuestionResponse> submitAnswer(@Body Map requestBody);

    /**
    * 获取当前答题相关信息
    * @param subclass_id
    */
    @GET("v1/roomquestion/currentQuestion")
    Observable<LiveCurrentQuestionResponse> getCurrentQuestion(@Query("subclass_id") int subclass_id);

}
