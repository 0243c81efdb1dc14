/*
 * Declares the Retrofit endpoints for live classes: browsing and searching classes and subclasses,
 * entering a class and its heartbeat, issues, feedback, courseware, booking, replays, push-stream
 * lookups and group sharing. Each method returns an RxJava Observable that sends its request only
 * when subscribed, and again on every new subscription. Several methods share one path and differ
 * only in what they send and how the reply is parsed: six variants hit v1/Live/search with
 * different query sets, and v1/Live/booking takes either a gift code or a nocode flag. Retrofit
 * leaves null query values out of the URL, while int parameters are always sent.
 */
package api;

import com.welriza.app.bean.AwardResponse;
import com.welriza.app.bean.class_label.LiveClassLabelResponse;
import com.welriza.app.bean.live.AllLiveClassesResponse;
import com.welriza.app.bean.live.ChatStudentResponse;
import com.welriza.app.bean.live.CourseWareResponse;
import com.welriza.app.bean.live.EnterLiveClassResponse;
import com.welriza.app.bean.live.FeedbackResponse;
import com.welriza.app.bean.live.GetUnionResponse;
import com.welriza.app.bean.live.HotWordsResponse;
import com.welriza.app.bean.live.IssuesResponse;
import com.welriza.app.bean.live.KeepAliveResponse;
import com.welriza.app.bean.live.LiveGroupInfoResponse;
import com.welriza.app.bean.live.LiveGroupShareInfoResponse;
import com.welriza.app.bean.live.LiveReplyResponse;
import com.welriza.app.bean.live.PushLiveInfoByIdResponse;
import com.welriza.app.bean.live.PushLiveInfoResponse;
import com.welriza.app.bean.live.SubclassListResponse;
import com.welriza.app.bean.live.new_api.LiveBannerResponse;
import com.welriza.app.bean.live.new_api.LiveClassListResponse;
import com.welriza.app.bean.live.new_api.LiveClassSearchResponse;
import com.welriza.app.bean.live.new_api.LiveSubClassListResponse;
import com.welriza.app.bean.live.new_api.LiveSubClassSearchResponse;
import com.welriza.app.bean.live.new_api.UserLiveClassListResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import base.BaseResponse;

import rx.Observable;

/**
 * 直播班级的接口
 */
public interface LiveClassApi {

    /**
     * 获取所有推荐课程
     */
    @GET("v1/Live/getAllClassesInfo")
    @Deprecated
    Observable<AllLiveClassesResponse> getAllClassesInfo();


    /**
     * 根据班级id获取分班级信息
     * @param classId
     */

    @GET("v1/Subclass/getSubclassesByClassID")
    Observable<SubclassListResponse> getSubclassesByClassId(@Query("class_id") String classId);
    /**
     * 获取直播回放信息
     * @param s
     */
    @GET("v1/Subclass/getReplayInfo")
    Observable<LiveReplyResponse> getReplayInfo(@Query("subclass_id") String s);

    /**
     * 获取问题
     * @param subclassId
     */
    @FormUrlEncoded
    @POST("v1/Issue/getIssues")
    Observable<IssuesResponse> getIssues(@Field("subclass_id") String subclassId);

    /**
     *  提交问题
     * @param subclassId
     * @param issue
     */
    @FormUrlEncoded
    @POST("v1/Issue/submit")
    Observable<IssuesResponse> submitIssue(@Field("subclass_id") String subclassId,
                                           @Field("issue") String issue);

    /**
     * 根据班级id获取班级信息
     * @param classId
     */
    @GET("v1/Live/getClassInfo")
    Observable<String> getClassInfo(@Query("class_id") String classId);

    /**
     * 搜索课程章节
     * @param page
     * @param num
     * @param labels
     * @param asc
     */
    @GET("v1/Subclass/search")
    Observable<LiveSubClassSearchResponse> searchSubClasses(@Query("page") int page,@Query("num") int num,@Query("labels") String labels,@Query("asc") int asc);


    /*
    * v2/Labels/getLiveLabel
    * */
    @GET("v2/Labels/getLiveLabel")
    Observable<LiveClassLabelResponse> getLiveLabels();



    /**
     * 获取课件
     * @param classId
     */
    @GET("v1/Subclass/getCourseware")
    Observable<CourseWareResponse> getCourseware(@Query("subclass_id") String classId);


    /**
     * 获取课件 STS 信息
     * @param classId
     */
    @GET("v1/Subclass/getCoursewareSts")
    Observable<CourseWareResponse> getCoursewareSts(@Query("subclass_id") String classId);




    /**
     * 创建反馈
     * @param subclassId
     * @param score
     * @param difficulty
     * @param smooth
     * @param rhythm
     * @param content
     */
    @FormUrlEncoded
    @POST("v1/Live/createFeedback")
    Observable<BaseResponse> createFeedback(@Field("subclass_id") String subclassId,
                                            @Field("score") int score,
                                            @Field("difficult") int difficulty,
                                            @Field("smooth") int smooth,
                                            @Field("rhythm") int rhythm,
                                            @Field("content") String content);

    /**
     * 更新反馈
     * @param subclassId
     * @param score
     * @param difficulty
     * @param smooth
     * @param rhythm
     * @param content
     */
    @FormUrlEncoded
    @POST("v1/Live/updateFeedback")
    Observable<BaseResponse> updateFeedback(@Field("subclass_id") String subclassId,
                                            @Field("score") int score,
                                            @Field("difficult") int difficulty,
                                            @Field("smooth") int smooth,
                                            @Field("rhythm") int rhythm,
                                            @Field("content") String content);


    /**
     * 获取反馈内容
     * @param subclassId
     */
    @GET("v1/Live/getFeedback")
    Observable<FeedbackResponse> getFeedback(@Query("subclass_id") String subclassId);

    /**
     * 获取拼课列表
     * @param classId
     */
    @GET("v1/Live/getGroupsInfo")
    Observable<LiveGroupInfoResponse> getGroupsInfo(@Query("class_id") String classId);

    /**
     * 进入直播课程
     * @param classId
     * @param subClassId
     */
    @FormUrlEncoded
    @POST("v1/Live/enterClass")
    Observable<EnterLiveClassResponse> enterClass(@Field("class_id") String classId,
                                                  @Field("subclass_id") String subClassId);

    /**
     * 直播课程心跳
     * @param classId
     * @param subClassId
     */
    @GET("v1/Live/keepAlive")
    Observable<KeepAliveResponse> keepAlive(@Query("class_id") String classId,
                                            @Query("subclass_id") String subClassId);


    /**
     * 获取分享直播的奖励内容
     * @param subClassId
     */
    @GET("v1/Task/shareLive/{subclass_id}")
    Observable<AwardResponse> shareLive(@Path("subclass_id") String subClassId);


    /**
     * 搜索直播课程
     * @param page
     * @param num
     * @param type
     * @param labels
     * @param keyword
     * @param courseBelong
     * @param subjectType
     */
    @GET("v1/Live/search")
    Observable<LiveClassSearchResponse> searchLiveClassesBySubject(@Query("page") int page,
                                                                   @Query("num") int num,
                                                                   @Query("type") String type,
                                                                   @Query("labels") String labels,
                                                                   @Query("keyword") String keyword,
                                                                   @Query("course_belong") String courseBelong,
                                                                   @Query("subject_type") String subjectType);

    /**
     * 搜索直播课程
     * @param page
     * @param num
     * @param type
     * @param labels
     * @param keyword
     */
    @GET("v1/Live/search")
    Observable<LiveClassSearchResponse> searchLiveClassesSimple(@Query("page") int page,
                                                                @Query("num") int num,
                                                                @Query("type") String type,
                                                                @Query("labels") String labels,
                                                                @Query("keyword") String keyword);

    /**
     * 搜索直播课程，带 is_search 参数
     *
     * @param page
     * @param num
     * @param type
     * @param labels
     * @param keyword
     * @param is_search
     */
    @GET("v1/Live/search")
    Observable<LiveClassSearchResponse> searchLiveClassesWithSearchFlag(@Query("page") int page,
                                                                        @Query("num") int num,
                                                                        @Query("type") String type,
                                                                        @Query("labels") String labels,
                                                                        @Query("keyword") String keyword,
                                                                        @Query("is_search") int is_search);

    /**
     * 根据标签搜索直播课程
     * @param labels
     * @param page
     * @param num
     */
    @GET("v1/Live/search")
    Observable<LiveClassListResponse> searchLiveClassesByLabel(@Query("labels") String labels,
                                                               @Query("page") int page,
                                                               @Query("num") int num);

    /**
     * 搜索直播课程，带是否结束
     * @param page
     * @param num
     * @param type
     * @param labels
     * @param keyword
     * @param courseBelong
     * @param subjectType
     * @param difficult
     * @param grade
     * @param is_end
     */
    @GET("v1/Live/search")
    Observable<LiveClassSearchResponse> searchLiveClassesEnded(@Query("page") int page,
                                                                   @Query("num") int num,
                                                                   @Query("type") String type,
                                                                   @Query("labels") String labels,
                                                                   @Query("keyword") String keyword,
                                                                   @Query("course_belong") String courseBelong,
                                                                   @Query("subject_type") String subjectType,
                                                                   @Query("difficult") String difficult,
                                                                   @Query("grade") String grade,
                                                                   @Query("is_end") int is_end);


    /**
     * 搜索直播课程，带难度和年级
     * @param page
     * @param num
     * @param type
     * @param labels
     * @param keyword
     * @param courseBelong
     * @param subjectType
     * @param difficult
     * @param grade
     */
    @GET("v1/Live/search")
    Observable<LiveClassSearchResponse> searchLiveClasses(@Query("page") int page,
                                                          @Query("num") int num,
                                                          @Query("type") String type,
                                                          @Query("labels") String labels,
                                                          @Query("keyword") String keyword,
                                                          @Query("course_belong") String courseBelong,
                                                          @Query("subject_type") String subjectType,
                                                          @Query("difficult") String difficult,
                                                          @Query("grade") String grade);

    /**
     * 根据礼品码预约
     * @param productId
     * @param code
     * @param phone
     */
    @GET("v1/Live/booking")
    Observable<BaseResponse> bookingByCode(@Query("product_id") String productId,
                                           @Query("code") String code,
                                           @Query("mobile") String phone);

    /**
     * 预约课程
     * @param productId
     * @param phone
     * @param nocode
     */
    @GET("v1/Live/booking")
    Observable<BaseResponse> booking(@Query("product_id") String productId,
                                     @Query("mobile") String phone,
                                     @Query("nocode") int nocode);

    /**
     * 获取热词
     */
    @GET("v1/Live/getKeywords")
    Observable<HotWordsResponse> getKeywords();


    /**
     * 直播微信分享信息
     * @param group_id
     */
    @FormUrlEncoded
    @POST("v1/Live/getGroupInfoByGroupId")
    Observable<LiveGroupShareInfoResponse> getGroupShareInfo(@Field("group_id") String group_id);

    /**
     * 获取用户的直播课程
     */
    @GET("v1/Live/getUserLiveClass")
    Observable<UserLiveClassListResponse> getUserLiveClass();

    /**
     * getHotLives takes no parameters and parses its reply into LiveClassSearchResponse, the same
     * type that most of the v1/Live/search variants return, so a hot-list result and a search
     * result have the same shape and can be handled alike. It hits its own path, v1/Live/hotLives,
     * not the search path. Because the returned Observable is cold, each subscription issues a
     * fresh GET, so subscribing twice makes two requests.
     */
    @GET("v1/Live/hotLives")
    Observable<LiveClassSearchResponse> getHotLives();

    /**
     * queryUsersInfo puts every requested user id into the one form field user_ids as a single
     * string. Nothing in this interface joins or splits ids, so a caller asking about several
     * users must already have combined them into the one string in whatever form the server reads.
     * The body is form-encoded, so Retrofit percent-encodes the value on the wire. The endpoint
     * sits under v1/Chat although it is declared among the live-class calls, and its reply is
     * parsed as ChatStudentResponse.
     */
    @FormUrlEncoded
    @POST("v1/Chat/queryUsersInfo")
    Observable<ChatStudentResponse> queryUsersInfo(@Field("user_ids") String userids);






    /**
     * 获取直播课程回放信息
     *
     * @param subClassId
     * @param goodsType
     */
    @GET("v1/video/getReplayInfo")
    Observable<com.welriza.app.bean.ldl.liveroom.LiveReplyResponse> getReplayInfoByGoods(@Query("subclass_id") String subClassId,
                                                       @Query("goods_type") int goodsType);



    /*
    * 获取直播课程的流信息
    * */
    @GET("v1/PushLive/getInfo")
    Observable<PushLiveInfoResponse> getPushLiveInfo(@Query("class_id") String classId,
                                                       @Query("subclass_id") String subclassId,
                                                       @Query("is_replay") int isReplay);

    /**
     * getPushLiveById fetches push-stream info by a single numeric id through a form-encoded POST,
     * whereas getPushLiveInfo above looks it up with a GET by class id, subclass id and an
     * is_replay int, and the two parse into different response types. The int is written as its
     * decimal text, so id 42 goes out as the body id=42. A primitive int cannot be null, so the id
     * field is present on every call.
     */
    @FormUrlEncoded
    @POST("v1/PushLive/getById")
    Observable<PushLiveInfoByIdResponse> getPushLiveById(@Field("id") int id);





    //----------------------------------------------------------------------------------------------------------------//
    //------------------------------------下面是新的直播界面或者下面专用的数据结构---------------------------------------------//
    //----------------------------------------------------------------------------------------------------------------//

    /**
     * 获取分享联合信息
     * @param productId
     * @param isHistory
     * @param order_no
     */
    @GET("v1/Live/getUnion")
    Observable<GetUnionResponse> getUnion(@Query("goods_id") String productId,
                                          @Query("history") int isHistory,
                                          @Query("order_no") String order_no);



    /**
     * 获取banner数据
     */
    @GET("v1/Live/getLiveSlide")
    Observable<LiveBannerResponse> getLiveSlide();


    /**
     * 根据标签搜索直播子课程
     */
    @GET("v1/SubClass/search")
    Observable<LiveSubClassListResponse> searchSubClassesByLabels(@Query("labels") String labels,@Query("page") int page,@Query("num") int num,@Query("asc") int asc);

    /**
     * 获取用户的直播子课程
     */
    @GET("v1/Subclass/getUserSubclass")
    Observable<LiveSubClassListResponse> getUserSubclasses();

}
