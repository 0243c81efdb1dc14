/*
 * Serves live-class data to callers as RxJava 1 Observables built on the LiveClassApi Retrofit
 * interface, through one lazily created shared instance. The user's purchased classes and
 * purchased subclasses are kept as JSON strings in DataCache and come back from there unless the
 * caller passes clearCache. loadClassDetail zips the purchased subclasses with a class's detail.
 * Before emitting the detail, it writes onto it the purchase state, the group prices and the price
 * still owed for unbought subclasses. Subclass lists are sorted by begin_at before they are
 * emitted or cached, so cached copies come back already ordered.
 */
package com.welriza.app.repository.liveclass;

import android.text.TextUtils;

import com.welriza.app.activity.App;
import com.welriza.app.bean.live.new_api.LiveClassInfo;
import com.welriza.app.bean.live.new_api.LiveClassInfoResponse;
import com.welriza.app.bean.live.new_api.LiveClassListResponse;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;
import com.welriza.app.bean.live.new_api.LiveSubClassListResponse;
import com.welriza.app.bean.live.new_api.UserLiveClass;
import com.welriza.app.bean.live.new_api.UserLiveClassListResponse;
import com.welriza.app.function.vipplus.VipPlusManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DataCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import api.LiveClassApi;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

public class LiveClassRepository {

    /**
     * Cache key for the purchased-class list; getUserClasses writes it after each successful fetch
     * and reads it on later calls.
     */
    private final static String CACHE_KEY_USER_CLASS = "user_liveclass";

    /**
     * Cache key for the purchased-subclass list; getUserSubClasses owns it, and
     * OfflineClassRepository reaches the same cache through that method.
     */
    private final static String CACHE_KEY_USER_SUB_CLASS = "user_livesubclass";

    public static LiveClassRepository getInstance() {
        return LiveClassRepository.Holder.getInstance();
    }

    /**
     * The instance lives in this nested class so it is built when Holder is first initialized,
     * which the JVM does once and thread-safely, on the first getInstance call.
     */
    public static class Holder {
        private final static LiveClassRepository INSTANCE = new LiveClassRepository();

        private Holder() {

        }

        public static LiveClassRepository getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Private so getInstance is the only way to obtain the repository.
     */
    private LiveClassRepository() {

    }


    /**
     * 通过标签查询课节
     */
    private Observable<List<LiveSubClassLight>> loadSubClassPage(String labels, int page, int pageSize, int sortType) {

        // Unwraps the envelope: a code of 1 emits the items once and completes, while any other
        // code ends the stream with an error carrying the server message and no items.
        return ApiClient.getApiRetrofit()
                .create(LiveClassApi.class)
                .searchSubClassesByLabels(labels, page, pageSize, sortType)
                .flatMap(new Func1<LiveSubClassListResponse, Observable<List<LiveSubClassLight>>>() {
                    @Override
                    public Observable<List<LiveSubClassLight>> call(LiveSubClassListResponse response) {
                        return Observable.create(new Observable.OnSubscribe<List<LiveSubClassLight>>() {
                            @Override
                            public void call(Subscriber<? super List<LiveSubClassLight>> subscriber) {
                                if (response.getCode() == 1) {
                                    subscriber.onNext(response.getItems());
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Throwable(response.getMsg()));
                                }
                            }
                        });
                    }
                });
    }

    // 获取用户购买的列表
    private Observable<UserLiveClassListResponse> fetchUserClassList() {
        // Returns the raw envelope; getUserClasses handles a null response and the caching.
        return ApiClient.getApiRetrofit()
                .create(LiveClassApi.class)
                .getUserLiveClass();
    }

    /**
     * Returns the raw envelope; getUserSubClasses checks the code and caches the items.
     */
    private Observable<LiveSubClassListResponse> fetchUserSubClassList() {
        return ApiClient.getApiRetrofit()
                .create(LiveClassApi.class)
                .getUserSubclasses();
    }

    /**
     * Fetches the class detail as a raw JSON string and parses it here with
     * LiveClassInfoResponse's own deserializer. A null string or a null parse result errors with
     * an empty Throwable, and a non-1 code errors with the server message. A code of 1 with no
     * data emits null and completes, which loadClassDetail turns into a null result.
     */
    public Observable<LiveClassInfo> getClassInfo(String class_id) {
        return ApiClient.getApiRetrofit()
                .create(LiveClassApi.class)
                .getClassInfo(class_id)
                .flatMap(new Func1<String, Observable<LiveClassInfo>>() {
                    @Override
                    public Observable<LiveClassInfo> call(final String json) {
                        return Observable.create(new Observable.OnSubscribe<LiveClassInfo>() {
                            @Override
                            public void call(Subscriber<? super LiveClassInfo> subscriber) {
                                if (json != null) {
                                    // A fresh Gson is built per response so the custom
                                    // deserializer applies only to this parse.
                                    LiveClassInfoResponse response = new GsonBuilder()
                                            .registerTypeAdapter(LiveClassInfoResponse.class, new LiveClassInfoResponse.ClassInfoDeserializer())
                                            .create()
                                            .fromJson(json, LiveClassInfoResponse.class);
                                    if (response == null) {
                                        subscriber.onError(new Throwable());
                                    } else if (response.getCode() == 1) {
                                        if (response.getData() == null) {
                                            subscriber.onNext(null);
                                        } else {
                                            // order subclass by begin_at
                                            Collections.sort(response.getData().class_info.getSubclass(), new Comparator<LiveSubClassLight>() {
                                                @Override
                                                public int compare(LiveSubClassLight lhs, LiveSubClassLight rhs) {
                                                    // Ascending by begin_at compared as Long values,
                                                    // sorting the subclass list in place; begin_at 300,
                                                    // 100, 200 becomes 100, 200, 300.
                                                    return Long.valueOf(lhs.getBegin_at()).compareTo(Long.valueOf(rhs.getBegin_at()));
                                                }
                                            });
                                            subscriber.onNext(response.getData().class_info);
                                        }
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new Throwable(response.getMsg()));
                                    }
                                } else {
                                    subscriber.onError(new Throwable());
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Combines the user's purchased subclasses (cached unless clearCache) with the class detail;
     * zip waits for one item from each, and an error from either ends the result. The combiner
     * mutates and returns the same LiveClassInfo it received.
     */
    public Observable<LiveClassInfo> loadClassDetail(boolean clearCache, String class_id) {
        return Observable.zip(getUserSubClasses(clearCache), getClassInfo(class_id), new Func2<List<LiveSubClassLight>, LiveClassInfo, LiveClassInfo>() {
            @Override
            public LiveClassInfo call(List<LiveSubClassLight> userSubClassLights, LiveClassInfo classInfo) {

                if (classInfo == null) return null;

                boolean isVipPlusSubject = VipPlusManager.validateVipPlus(classInfo.getSubject_type());

                // A class that is offline (online 0), not open to year VIPs and whose subject
                // passes the VIP-plus check gets c_code -10. That value makes isVip false below,
                // so each subclass then goes through the teacher, free and purchase checks instead
                // of the VIP path.
                if(classInfo.getOnline() == 0 && !classInfo.isYear_vip_can_watch() && isVipPlusSubject){
                    classInfo.c_code = -10;
                }

                // 为课节设置拼团价格
                for (LiveSubClassLight liveSubClassLight : classInfo.getSubclass()) {

                    // Copies the group price from the first group entry whose subclass_id equals
                    // the subclass id read as an Integer; an entry {subclass_id 42, group_price
                    // 990} gives subclass "42" a group price of 990. Subclasses without an entry
                    // keep the group price they already had.
                    for (LiveClassInfo.SubClassGroupInfo groupInfo : classInfo.getSubclass_group_info()) {
                        if (groupInfo.subclass_id == Integer.valueOf(liveSubClassLight.getSubclass_id())) {
                            liveSubClassLight.setGroup_price(groupInfo.group_price);
                            break;
                        }
                    }
                }

                // Counts bought subclasses and totals what remains: leftPrice and
                // leftSubClassGroupPrice sum the normal and the group price of every subclass
                // still unbought, and leftSubClassIds lists their ids.
                int buyCount = 0;
                int leftPrice = 0;
                int leftSubClassGroupPrice = 0;
                List<Integer> leftSubClassIds = new ArrayList<>();
                for (LiveSubClassLight subClass : classInfo.getSubclass()) {

                    subClass.setClass_subject(classInfo.getSubject());

                    // Same value on every pass, since c_code is not changed inside the loop.
                    boolean isVip = isVipPlusSubject && classInfo.c_code != -10;

                    // 老师或 VIP 课程（且已同意隐私协议）直接置为已购买
                    if ((App.getInstance().isTeacher() || isVip) && App.getInstance().isPrivacyAccepted()) {
                        // Teachers and VIP users who accepted the privacy terms get every subclass
                        // marked bought; only the VIP case also takes the deadline from the
                        // current VIP-plus record, and only when one exists.
                        if (isVip) {
                            // VIP 课节的截止时间
                            if (VipPlusManager.getCurrentVipPlus() != null) {
                                subClass.setDeadline_at(VipPlusManager.getCurrentVipPlus().end_at);
                            }
                        }
                        subClass.setBuy(true);
                        buyCount++;
                    } else {
                        // Free subclasses count as bought; continue skips the purchase lookup and
                        // the unbought totals.
                        if (subClass.getPrice() == 0) { // 免费的课程，置为已购买
                            subClass.setBuy(true);
                            buyCount++;
                            continue;
                        }

                        // 课节是否已购买
                        if (!subClass.isBuy()) {
                            // Linear scan of the purchased list, comparing subclass ids with
                            // equals and stopping at the first match.
                            for (LiveSubClassLight userBuySubClass : userSubClassLights) {
                                if (subClass.getSubclass_id().equals(userBuySubClass.getSubclass_id())) {
                                    // 设置为已购买
                                    subClass.setBuy(true);
                                    buyCount++;
                                    break;
                                }
                            }
                        }
                        // Example: two unbought subclasses priced 100 and 200 with group prices 80
                        // and 150 leave leftPrice 300 and leftSubClassGroupPrice 230.
                        if (!subClass.isBuy()) {
                            // 还没有购买
                            leftPrice += subClass.getPrice();
                            leftSubClassGroupPrice += subClass.getGroup_price();
                            leftSubClassIds.add(Integer.valueOf(subClass.getSubclass_id()));
                        }
                    }
                }

                // 课程已全部购买
                if (buyCount > 0 && buyCount == classInfo.getSubclass().size()) {
                    classInfo.setBuy(true);
                }

                // These totals are written in every case, including when the whole class is bought
                // and the unbought list is empty.
                classInfo.setBuySubCount(buyCount);
                classInfo.setLeftSubClassPrice(leftPrice);
                classInfo.setLeftSubClassIds(leftSubClassIds);
                classInfo.setLeftSubClassGroupPrice(leftSubClassGroupPrice);

                return classInfo;
            }
        });
    }


    /**
     * Passes the paging values straight to the API; the caller inspects the response envelope.
     */
    public Observable<LiveClassListResponse> fetchClassList(String label, int offset, int limit) {
        return ApiClient.getApiRetrofit()
                .create(LiveClassApi.class)
                .searchLiveClassesByLabel(label, offset, limit);
    }

    /**
     * 获取用户购买课程列表
     */
    public Observable<List<UserLiveClass>> getUserClasses(boolean clearCache) {
        // The cache is read at call time; on a hit with clearCache false, the returned Observable
        // emits the deserialized list without any network request.
        final DataCache cache = DataCache.getInstance(App.getInstance());
        final Gson gson = ApiClient.createGson();
        String strJson = cache.getString(CACHE_KEY_USER_CLASS);

        //已购课程列表缓存
        if (!TextUtils.isEmpty(strJson) && !clearCache) {
            return Observable.just(gson.fromJson(strJson, new com.google.gson.reflect.TypeToken<List<UserLiveClass>>() {
            }.getType())
            );
        }

        // On a miss, fetches the list, sorts each class's subclasses by begin_at, stores the
        // sorted list and emits it; a null response becomes an error and leaves the cache
        // untouched.
        return fetchUserClassList().flatMap(new Func1<UserLiveClassListResponse, Observable<List<UserLiveClass>>>() {
            @Override
            public Observable<List<UserLiveClass>> call(UserLiveClassListResponse response) {
                if (response == null) {
                    return Observable.error(new Throwable("获取购买信息失败！"));
                } else {
                    for (UserLiveClass userLiveClass : response.getItems()) {
                        // order subclass by begin_at
                        Collections.sort(userLiveClass.getSubclass(), new Comparator<LiveSubClassLight>() {
                            @Override
                            public int compare(LiveSubClassLight lhs, LiveSubClassLight rhs) {
                                return Long.valueOf(lhs.getBegin_at()).compareTo(Long.valueOf(rhs.getBegin_at()));
                            }
                        });

                    }
                    // Stored before emitting, so the next call without clearCache returns this
                    // list from the cache.
                    cache.putString(CACHE_KEY_USER_CLASS, gson.toJson(response.getItems()));
                    return Observable.just(response.getItems());
                }
            }
        });
    }

    /**
     * 获取用户已购课节列表
     */
    public Observable<List<LiveSubClassLight>> getUserSubClasses(boolean clearCache) {
        // Same cache-or-fetch pattern as getUserClasses: a non-empty cached string with clearCache
        // false emits the cached list, and otherwise the network result is used.
        final DataCache cache = DataCache.getInstance(App.getInstance());
        final Gson gson = ApiClient.createGson();
        String strJson = cache.getString(CACHE_KEY_USER_SUB_CLASS);

        //已购课节列表缓存
        if (!TextUtils.isEmpty(strJson) && !clearCache) {
            return Observable.just(gson.fromJson(strJson, new com.google.gson.reflect.TypeToken<List<LiveSubClassLight>>() {
            }.getType())
            );
        }

        return fetchUserSubClassList().flatMap(new Func1<LiveSubClassListResponse, Observable<List<LiveSubClassLight>>>() {
            @Override
            public Observable<List<LiveSubClassLight>> call(LiveSubClassListResponse response) {
                // A non-1 code ends with an error carrying the server message and leaves any older
                // cached list in place.
                if (response.getCode() != 1) {
                    return Observable.error(new Throwable(response.getMsg()));
                }
                cache.putString(CACHE_KEY_USER_SUB_CLASS, gson.toJson(response.getItems()));
                return Observable.just(response.getItems());
            }
        });
    }
}
