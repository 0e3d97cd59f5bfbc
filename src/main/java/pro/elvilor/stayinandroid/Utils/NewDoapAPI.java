/*
 * Declares the backend endpoints as a Retrofit service: Retrofit builds the implementation, and
 * each method returns an unexecuted Call that the caller runs with execute or enqueue. Field names
 * and values are sent exactly as the caller supplies them, so each caller must build the keys an
 * endpoint expects, usually a token plus endpoint fields. Replies are converted into the model
 * type named in the Call by the service's converter; NewServiceGenerator adds Gson. Many write
 * endpoints share GeneralSuccessResponse, and list endpoints such as businesses and messages share
 * response types.
 */
package pro.elvilor.stayinandroid.Utils;

import java.util.Map;

import pro.elvilor.stayinandroid.Models.ApiModels.OrderResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.AddOrderResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.CategoryResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.ClientSettingsResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetBusinessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetBusinessSettingsResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetCustomerResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetFeedResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetLocationsResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetMerchantResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetPaymentsResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.MerchantBusinessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.OrderTimeGetResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.UploadNewProfileImageResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.GetMessageResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.GetOrderResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.GetOrdersResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every call is a form-encoded POST to the path named like the method, with the request map as
 * its fields.
 */
public interface NewDoapAPI {

    /**
     * Retrofit throws IllegalArgumentException when a FieldMap holds a null key or value, so every
     * entry must be filled. The tests expect response code 200 for the right phone and password
     * and 400 after a wrong one.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("clientDeviceAdd")
    Call<GeneralSuccessResponse> clientDeviceAdd(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("register")
    Call<GeneralSuccessResponse> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("registerVerify")
    Call<GeneralSuccessResponse> registerVerify(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("resetPasswordCodeRequest")
    Call<GeneralSuccessResponse> resetPasswordCodeRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("resetPasswordRequest")
    Call<GeneralSuccessResponse> resetPasswordRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getMerchant")
    Call<GetMerchantResponse> getMerchant(@FieldMap Map<String, String> params);

    /**
     * Shares MerchantBusinessResponse with getFavoriteBusinesses, so both lists parse the same
     * way.
     */
    @FormUrlEncoded
    @POST("getMerchantBusinesses")
    Call<MerchantBusinessResponse> getMerchantBusinesses(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getMenuItems")
    Call<CategoryResponse> getMenuItems(@FieldMap Map<String, String> params);

    /**
     * Unlike most writes, this answers with AddOrderResponse rather than GeneralSuccessResponse.
     */
    @FormUrlEncoded
    @POST("createOrder")
    Call<AddOrderResponse> createOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("productAdd")
    Call<GeneralSuccessResponse> productAdd(@FieldMap Map<String, String> params);

    /**
     * The tests send a "business" field holding the business id.
     */
    @FormUrlEncoded
    @POST("favoriteAdd")
    Call<GeneralSuccessResponse> favoriteAdd(@FieldMap Map<String, String> params);

    /**
     * The tests send "postid" set to "1" and read the result through getBusinesses.
     */
    @FormUrlEncoded
    @POST("getFavoriteBusinesses")
    Call<MerchantBusinessResponse> getFavoriteBusinesses(@FieldMap Map<String, String> params);

    /**
     * Answers with a single order model, while getOrders answers with GetOrdersResponse.
     */
    @FormUrlEncoded
    @POST("getSingleOrder")
    Call<GetOrderResponse> getSingleOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getBusinessSettings")
    Call<GetBusinessSettingsResponse> getBusinessSettings(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("deleteProduct")
    Call<GeneralSuccessResponse> deleteProduct(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getPayments")
    Call<GetPaymentsResponse> getPayments(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getLocations")
    Call<GetLocationsResponse> getLocations(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("finalizeOrder")
    Call<GeneralSuccessResponse> finalizeOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("orderStatusUpdate")
    Call<GeneralSuccessResponse> orderStatusUpdate(@FieldMap Map<String, String> params);

    /**
     * Answers with OrderTimeGetResponse.
     */
    @FormUrlEncoded
    @POST("getOrderTime")
    Call<OrderTimeGetResponse> getOrderTime(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getOrders")
    Call<GetOrdersResponse> getOrders(@FieldMap Map<String, String> params);

    /**
     * The tests send "postid" and "page" starting at 1, and treat a page with fewer than five
     * posts as the last.
     */
    @FormUrlEncoded
    @POST("getMyFeed")
    Call<GetFeedResponse> getMyFeed(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addFeedLike")
    Call<GeneralSuccessResponse> addFeedLike(@FieldMap Map<String, String> params);

    /**
     * The tests send "postid", "content" and "fileType".
     */
    @FormUrlEncoded
    @POST("addFeedItem")
    Call<GeneralSuccessResponse> addFeedItem(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("clientInviteCodeUpdate")
    Call<GeneralSuccessResponse> clientInviteCodeUpdate(@FieldMap Map<String, String> params);

    /**
     * Answers with UploadNewProfileImageResponse.
     */
    @FormUrlEncoded
    @POST("clientImageUpdate")
    Call<UploadNewProfileImageResponse> clientImageUpdate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getCustomer")
    Call<GetCustomerResponse> getCustomer(@FieldMap Map<String, String> params);

    /**
     * The tests read the location-sharing flag as getIsLocationShare, where 1 means on.
     */
    @FormUrlEncoded
    @POST("getCustomerSettings")
    Call<ClientSettingsResponse> getCustomerSettings(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("updateCustomerSettings")
    Call<GeneralSuccessResponse> updateCustomerSettings(@FieldMap Map<String, String> params);

    /**
     * Shares GetMessageResponse with getMessageFeed.
     */
    @FormUrlEncoded
    @POST("getBusinessMessages")
    Call<GetMessageResponse> getBusinessMessages(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getMessageFeed")
    Call<GetMessageResponse> getMessageFeed(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addMessage")
    Call<GeneralSuccessResponse> addMessage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getBusinessInfo")
    Call<GetBusinessResponse> getBusinessInfo(@FieldMap Map<String, String> params);

    /**
     * Unlike the map-based calls, sends one form field named "token" and parses into the
     * OrderResponse from the ApiModels package.
     */
    @FormUrlEncoded
    @POST("getPickUpOrders")
    Call<OrderResponse> getPickUpOrders(@Field("token") String token);

    /**
     * Same single "token" field and OrderResponse type as getPickUpOrders.
     */
    @FormUrlEncoded
    @POST("getDeliveryOrders")
    Call<OrderResponse> getDeliveryOrders(@Field("token") String token);

    @FormUrlEncoded
    @POST("setActivePayment")
    Call<GeneralSuccessResponse> setActivePayment(@FieldMap Map<String, String> params);

    /**
     * The tests show that after a successful change the new password logs in with 200 and the old
     * one gets 400.
     */
    @FormUrlEncoded
    @POST("changePassword")
    Call<GeneralSuccessResponse> changePassword(@FieldMap Map<String, String> params);
}
