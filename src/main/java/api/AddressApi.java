/*
 * Declares the Retrofit endpoints for a user's delivery addresses, each returning an RxJava
 * Observable that runs its request when subscribed. Create, update, delete and set-default post
 * form fields against the base URL, getAddresses lists the saved addresses and getOrderAddress
 * fetches the one tied to an order number. The province, city and district lookups read static
 * JSON from another host, each level keyed by IDs from the level above.
 */
package api;

import com.welriza.app.bean.address.AddressListResponse;
import com.welriza.app.bean.address.DeliveryAddress;
import com.welriza.app.bean.address.OrderAddressResponse;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import base.BaseResponse;
import rx.Observable;

public interface AddressApi {

    @POST("v1/Address/getOrderAddress")
    @FormUrlEncoded
    Observable<OrderAddressResponse> getOrderAddress(@Field("order_no") String orderId);

    @POST("v1/Address/delete")
    @FormUrlEncoded
    Observable<BaseResponse> deleteAddress(@Field("id") int id);

    /**
     * The location argument is sent as the province field and area as district; the other fields
     * keep their names.
     */
    @POST("v1/Address/update")
    @FormUrlEncoded
    Observable<base.BaseResponse> updateAddress(@Field("id") int id, @Field("name") String name, @Field("province") String location, @Field("city") String city, @Field("address") String address, @Field("mobile") String mobile, @Field("district") String area);

    @POST("v1/Address/create")
    @FormUrlEncoded
    Observable<base.BaseResponse> createAddress(@Field("name") String name, @Field("province") String location, @Field("city") String city, @Field("address") String address, @Field("mobile") String mobile, @Field("district") String area);

    @POST("v1/Address/setDefault")
    @FormUrlEncoded
    Observable<base.BaseResponse> setDefaultAddress(@Field("id") int id);

    @GET("v1/Address/get")
    Observable<AddressListResponse> getAddresses();

    // 校区
    @GET("https://static.schoolapp.example/json/schools/provs")
    Observable<List<DeliveryAddress>> getProvinces();

    /**
     * A full URL here replaces the Retrofit base URL, so the province ID fills {prov} in a path on
     * the static host.
     */
    @GET("https://static.schoolapp.example/json/schools/{prov}/cities")
    Observable<List<DeliveryAddress>> getCities(@Path("prov") String provinceId);

    @GET("https://static.schoolapp.example/json/schools/{prov}/{city}/districts")
    Observable<List<DeliveryAddress>> getDistricts(@Path("prov") String provinceId, @Path("city") String cityId);

}
