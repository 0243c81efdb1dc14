package api;

import com.welriza.app.bean.im.IMServerResponse;
import com.welriza.app.bean.im.MessageListResponse;
import com.welriza.app.bean.im.PushRoomResponse;
import com.welriza.app.bean.im.RoomOnLineNumResponse;
import com.welriza.app.bean.im.UploadImageResponse;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import okhttp3.RequestBody;

import rx.Observable;

/**
 * 聊天室相关接口
 */

public interface ChatRoomApi {

    /**
     * 获取IM聊天室服务器列表
     *
     * @param platform 平台
     */

    @GET("v1/server/get-list")
    Observable<IMServerResponse> getServerList(@Query("platform") String platform,
                                               @Query("productName") String productName);

    /**
     * 获取IM聊天室的历史记录
     *
     * @param roomID   房间号
     * @param id       消息ID
     * @param pageSize 返回数据量
     */
    @GET("v1/room/get-message")
    Observable<MessageListResponse> getRoomMessages(@Query("room_id") String roomID,
                                                    @Query("id") String id,
                                                    @Query("page_size") int pageSize,
                                                    @Query("productName") String productName);

    /**
     * 获取IM聊天室的历史记录，带 not_display 参数
     *
     * @param roomID     房间号
     * @param id         消息ID
     * @param pageSize   返回数据量
     * @param notDisplay not_display 参数
     */
    @GET("v1/room/get-message")
    Observable<MessageListResponse> getRoomMessagesWithDisplayFilter(@Query("room_id") String roomID,
                                                    @Query("id") String id,
                                                    @Query("page_size") int pageSize,
                                                    @Query("not_display") int notDisplay,
                                                    @Query("productName") String productName);

    /**
     * 发送聊天室消息
     *
     * @param type        类型
     * @param room        房间号
     * @param msgType     消息类型
     * @param isQ         是否提问
     * @param role        用户角色
     * @param msg         消息内容
     * @param productName 产品名
     */
    @FormUrlEncoded
    @POST(value = "v1/push/room?operation=2")
    Observable<PushRoomResponse> pushRoomMessage(@Query("type") int type,
                                                 @Query("room") String room,
                                                 @Query("message_type") int msgType,
                                                 @Query("is_question") int isQ,
                                                 @Query("role") int role,
                                                 @Field("msg") String msg,
                                                 @Field("productName") String productName);

    /**
     * 获取房间在线人数
     *
     * @param room     房间号
     * @param type     类型
     */
    @GET("v1/online/room")
    Observable<RoomOnLineNumResponse> getOnlineRoomNum(@Query("room") String room,
                                                       @Query("type") int type);


    /**
     * 批量上传图片
     *
     * @param base64 图片数据
     */
    @POST("v1/system/upload-images")
    Observable<UploadImageResponse> uploadImages(@Body RequestBody base64);


}
