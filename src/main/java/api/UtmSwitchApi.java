/*
 * Fetches channel configuration from the API and as raw JSON from an absolute static URL, and
 * looks up feature switches by name. The nullability annotations document that type and func may
 * be null while results are not.
 */
package api;

import com.welriza.app.bean.main.SwitchBean;
import com.welriza.app.bean.main.UtmListBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;

/**
 * Each distinct timestamp value gives getUtmConfig a different URL, so a cache keyed on the full
 * URL treats every such request as new.
 */
public interface UtmSwitchApi {

    /**
     * 获取渠道号配置
     *
     * @return 配置列表
     */
    @GET("v1/Utmconfig/get")
    @NotNull
    Observable<UtmListBean> getUtmList(@Query("type") @Nullable String type);
 
    /**
     * 获取 utm 配置
     *
     * @param timestamp 当前时间戳
     *
     * @return json数据
     */
    @GET("https://static.learnapp.example/json/appconfig/utm.json")
    @NotNull
    Observable<String> getUtmConfig(@Query("timestamp") @NotNull String timestamp);


    /**
     * 功能开关
     * @return 配置
     */
    @GET("v3/systemswitch/funcSwitch")
    @NotNull
    Observable<SwitchBean> getFuncSwitch(@Query("func") @Nullable String func);
}
