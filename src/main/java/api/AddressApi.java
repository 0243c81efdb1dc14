package api;

import com.welriza.app.bean.address.AddressListResponse;
import com.welriza.app.bean.address.DeliveryAddress;
import com.welriza.app.bean.address.OrderAddressResponse;

import java.util.List;

import http.FieldParam;
import http.FormRequest;
import http.GetRequest;
import http.PathParam;
import http.PostRequest;
import base.BaseResponse;
import rx.Observable;

/**
 * Declares the address endpoints; create, update, delete and setDefault are all sent as form
 * posts.
 */
public interface AddressApi {

    @PostRequest("v1/Address/getOrderAddress")
    @FormRequest
    Observable<OrderAddressResponse> getOrderAddress(@FieldParam("order_no") String orderId);

    @PostRequest("v1/Address/delete")
    @FormRequest
    Observable<BaseResponse> deleteAddress(@FieldParam("id") int id);

    /**
     * The id picks the address to overwrite. Every other field is sent again, under the same form
     * names used by createAddress.
     */
    @PostRequest("v1/Address/update")
    @FormRequest
    Observable<base.BaseResponse> updateAddress(@FieldParam("id") int id, @FieldParam("name") String name, @FieldParam("province") String location, @FieldParam("city") String city, @FieldParam("address") String address, @FieldParam("mobile") String mobile, @FieldParam("district") String area);

    /**
     * The parameter location is sent as the form field "province" and area as "district". The
     * server sees only those field names.
     */
    @PostRequest("v1/Address/create")
    @FormRequest
    Observable<base.BaseResponse> createAddress(@FieldParam("name") String name, @FieldParam("province") String location, @FieldParam("city") String city, @FieldParam("address") String address, @FieldParam("mobile") String mobile, @FieldParam("district") String area);

    /**
     * Takes an address id as returned in the getAddresses list.
     */
    @PostRequest("v1/Address/setDefault")
    @FormRequest
    Observable<base.BaseResponse> setDefaultAddress(@FieldParam("id") int id);

    @GetRequest("v1/Address/get")
    Observable<AddressListResponse> getAddresses();

    // 校区
    @GetRequest("https://static.schoolapp.example/json/schools/provs")
    Observable<List<DeliveryAddress>> getProvinces();

    /**
     * Absolute URL, so the configured base URL is ignored. provinceId must be an id from
     * getProvinces.
     */
    @GetRequest("https://static.schoolapp.example/json/schools/{prov}/cities")
    Observable<List<DeliveryAddress>> getCities(@PathParam("prov") String provinceId);

    /**
     * Both ids go into the path. cityId must be an id from getCities for the same province.
     */
    @GetRequest("https://static.schoolapp.example/json/schools/{prov}/{city}/districts")
    Observable<List<DeliveryAddress>> getDistricts(@PathParam("prov") String provinceId, @PathParam("city") String cityId);

}
