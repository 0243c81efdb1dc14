package api;

import com.welriza.app.bean.live_chat.ChatRecordsResponse;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import base.BaseResponse;

import okhttp3.RequestBody;

import rx.Observable;

/**
 * 对应直播时聊天的处理
 */

public interface ChatApi {

    /**
     * 获取弹幕记录
     *
     * @param subclassId  班级id
     * @param currentPage 分页的当前页
     * @param beginAt     开始时间戳
     * @param endAt       结束时间戳
     */
    @GET("v1/Chat/getBarrage")
    Observable<ChatRecordsResponse> getBarrage(@Query("subclass_id") String subclassId,
                                               @Query("current_page") int currentPage,
                                               @Query("begin_at") long beginAt,
                                               @Query("end_at") long endAt);

    /**
     * 获取聊天记录
     *
     * @param subclassId  班级id
     * @param currentPage 分页的当前页
     * @param maxChatAt   最大聊天时间戳
     */
    @GET("v1/Chat/getRecords")
    Observable<ChatRecordsResponse> getChatRecords(@Query("subclass_id") String subclassId,
                                                   @Query("current_page") int currentPage,
                                                   @Query("max_chat_at") long maxChatAt);

    /**
     * 生成记录
     */
    @POST("v1/Chat/create")
    Observable<BaseResponse> createChat(@Body RequestBody body);

    /**
     * 以表单方式生成聊天记录
     * @param subclassId 班级id
     * @param message 消息内容
     * @param type
     * @param relativeTime
     * @param isQuestion
     * @param isWeb
     */
    @FormUrlEncoded
    @POST("v1/Chat/create")
    Observable<BaseResponse> createChatMessage(
            @Field("subclass_id") String subclassId,
            @Field("message") String message,
            @Field("type") String type,
            @Field("relative_time") String relativeTime,
            @Field("is_question") int isQuestion,
            @Field("is_web") String isWeb);
}
