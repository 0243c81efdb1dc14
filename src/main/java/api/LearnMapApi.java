package api;

import com.welriza.app.bean.CourseListResponse;
import com.welriza.app.bean.learnmap.LearnMapResponse;
import com.welriza.app.bean.learnmap.LearnPriceResponse;
import com.welriza.app.bean.learnmap.UnlockResonse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import base.BaseResponse;

import rx.Observable;

/**
 * 学习地图相关接口
 */

public interface LearnMapApi {

    /**
     * 获取节点信息
     */
    @GET("v1/Learning/getMilestonePath")
    Observable<BaseResponse> getMilestonePath(@Query("skill_id") int skillId);

    /**
     * 解锁
     */
    @FormUrlEncoded
    @POST("v1/Learning/unlock")
    Observable<UnlockResonse> unlockSkill(@Field("skill_id") int skillId);

    /**
     * 主页
     */
    @GET("v1/Learning/get")
    Observable<LearnMapResponse> get();

    /**
     * 选择学习目标
     */
    @FormUrlEncoded
    @POST("v1/Learning/chooseTarget")
    Observable<BaseResponse> chooseTarget(@Field("skill_id") String skill_id);

    /**
     * 获取学习地图中详细的推荐课程列表
     */
    @GET("v1/Learning/getCoursesInfo")
    Observable<CourseListResponse> getCoursesInfo(@Query("parent") int skill_id);

    /**
     * 获取学习地图中的价格信息
     */
    @GET("v1/Learning/getPrice")
    Observable<LearnPriceResponse> getLearnPrice(@Query("skill_id") int skill_id);

}
