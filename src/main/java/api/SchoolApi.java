/*
 * Holds a fixed list of university choices and a Call that fetches the province list.
 */
package api;

import com.welriza.app.bean.Province;

import retrofit2.Call;
import retrofit2.http.GET;

import java.util.List;

public interface SchoolApi {

    /**
     * The last two of the eleven entries are catch-alls for other domestic universities and for
     * overseas universities.
     */
    String[] universities = {"北京大学", "清华大学", "复旦大学", "浙江大学", "上海交通大学", "中国科学技术大学", "南京大学", "西安交通大学", "哈尔滨工业大学", "国内其他大学", "海外高校"};

    /**
     * The leading slash makes Retrofit resolve this path against the host root.
     */
    @GET("/json/schools/provs")
    Call<List<Province>> getProvinces();

}
