package api;

import com.welriza.app.bean.user.message.MessageResponse;
import com.welriza.app.bean.user.message.UnreadMessageCount;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 消息通知相关
 */
public interface NoticeApi {

    /**
     * 获取用户未读信息(消息、通知)数
     */
    @GET("v1/Notice/getUnreadMessageCount")
    Observable<UnreadMessageCount> getUnreadMessageCount();

    /**
     * 获取消息通知
     * @param isAdmin first 参数
     * @param start 开始ID
     * @param end 结束ID
     */
    @GET("v1/Notice/getMessage")
    Observable<MessageResponse> getMessages(@Query("first") int isAdmin, @Query("start") int start, @Query("end") int end);

}
