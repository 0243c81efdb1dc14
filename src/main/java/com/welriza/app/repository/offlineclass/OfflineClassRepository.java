/*
 * Loads offline class details and group-buy info from the alternate lapi server through
 * CartGroupApi. It merges a class detail with the user's purchased subclasses, which come from
 * LiveClassRepository and share that repository's cache. The merge marks subclasses bought and
 * totals the unbought price much like the live-class path. It differs in three ways: there is no
 * VIP branch, the class is marked bought as soon as any subclass is, and the remaining group total
 * is fixed at 0.
 */
package com.welriza.app.repository.offlineclass;

import com.welriza.app.activity.App;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;
import com.welriza.app.bean.offline.GroupInfoResponse;
import com.welriza.app.bean.offline.OfflineClassInfo;
import com.welriza.app.bean.offline.OfflineClassInfoResponse;
import com.welriza.app.function.vipplus.VipPlusManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.repository.liveclass.LiveClassRepository;

import java.util.ArrayList;
import java.util.List;

import api.CartGroupApi;

import rx.Observable;
import rx.functions.Func2;

public class OfflineClassRepository {

    public Observable<GroupInfoResponse> fetchGroupInfo(String group_id, int subjectId) {
        // A Retrofit client is created on each call for the alternate base URL.
        return ApiClient.createRetrofit(ServerUrls.getLapiAltUrl())
                .create(CartGroupApi.class)
                .getNotGroupInfo(group_id, subjectId);
    }

    public Observable<OfflineClassInfoResponse> fetchClassInfo(String class_id) {
        return ApiClient.createRetrofit(ServerUrls.getLapiAltUrl())
                .create(CartGroupApi.class)
                .getOfflineClassInfo(class_id);
    }


    public Observable<OfflineClassInfo> loadOfflineClassInfo(boolean clearCache, String class_id) {

        // zip pairs one purchased-subclass list with one class response; an error from either
        // source ends the result.
        return Observable.zip(LiveClassRepository.getInstance().getUserSubClasses(clearCache), fetchClassInfo(class_id), new Func2<List<LiveSubClassLight>, OfflineClassInfoResponse, OfflineClassInfo>() {
            @Override
            public OfflineClassInfo call(List<LiveSubClassLight> userSubClassLights, OfflineClassInfoResponse offlineClassInfoResponse) {
                // No data yields a null result from the combiner.
                if (offlineClassInfoResponse.getData() == null) {
                    return null;
                }
                OfflineClassInfo res = offlineClassInfoResponse.getData();

                VipPlusManager.validateVipPlus(res.getSubjectType());

                int buyCount = 0;
                int leftPrice = 0;
                List<Integer> leftSubClassIds = new ArrayList<>();
                for (OfflineClassInfo.SubsInfoBean subsInfoBean : res.getSubsInfo()) {

                    // 老师（且已同意隐私协议）直接置为已购买
                    if (App.getInstance().isTeacher() && App.getInstance().isPrivacyAccepted()) {
                        subsInfoBean.setBuy(true);
                        buyCount++;
                    } else {
                        if (subsInfoBean.getPrice() == 0) { // 免费的课程，置为已购买
                            subsInfoBean.setBuy(true);
                            buyCount++;
                            continue;
                        }

                        // 判断是否是单课节购买的
                        if (!subsInfoBean.isBuy()) {
                            for (LiveSubClassLight userBuySubClass : userSubClassLights) {
                                // Compares the numeric subclass id with the purchased id passed
                                // through Integer.valueOf; the first match marks it bought.
                                if (subsInfoBean.getSubclassId() == Integer.valueOf(userBuySubClass.getSubclass_id())) {
                                    // 设置为已购买
                                    subsInfoBean.setBuy(true);
                                    buyCount++;
                                    break;
                                }
                            }
                        }

                        if (!subsInfoBean.isBuy()) {
                            // 还没有购买
                            leftPrice += subsInfoBean.getPrice();
                            leftSubClassIds.add(subsInfoBean.getSubclassId());
                        }
                    }
                }

                // 已购买任一课节即标记为已购买
                if (buyCount > 0) {
                    res.setBuy(true);
                }

                res.setBuySubCount(buyCount);
                res.setLeftSubClassPrice(leftPrice);
                res.setLeftSubClassIds(leftSubClassIds);
                // Group pricing is not computed here, so the remaining group total is always 0.
                res.setLeftSubClassGroupPrice(0);
                return res;
            }
        });
    }


    public static OfflineClassRepository getInstance() {
        return OfflineClassRepository.Holder.getInstance();
    }

    public static class Holder {
        private final static OfflineClassRepository INSTANCE = new OfflineClassRepository();

        private Holder() {

        }

        public static OfflineClassRepository getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Public, so callers may create instances besides the Holder one; the class holds no fields,
     * so instances behave alike.
     */
    public OfflineClassRepository() {

    }
}
