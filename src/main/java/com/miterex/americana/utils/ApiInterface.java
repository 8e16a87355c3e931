/*
 * Declares the backend endpoints as a Retrofit interface, every one a POST, with the Gson
 * converter turning replies into the response classes. Parameters travel as URL query values or a
 * path segment, except add_post, whose NewPostRequest is sent as the JSON body. AmericanaApiClient
 * lazily builds one Retrofit instance on the same base URL that APIUtils uses. A working service
 * comes from getClient().create(ApiInterface.class).
 */
package com.miterex.americana.utils;

import com.miterex.americana.data.GeneralResponse;
import com.miterex.americana.data.checklists.CheckedItem;
import com.miterex.americana.data.checklists.ChecklistsResponse;
import com.miterex.americana.data.checklists.NewCheckItem;
import com.miterex.americana.data.checklists.NewCheckList;
import com.miterex.americana.data.newpost.NewPostRequest;
import com.miterex.americana.data.newpost.NewPostResponse;
import com.miterex.americana.data.notification.NotificationResponse;
import com.miterex.americana.data.offer.OffersResponse;
import com.miterex.americana.data.product.GetProductsResponse;
import com.miterex.americana.data.timeline.TimeLineResponse;
import com.miterex.americana.data.tips.HealthTipResponse;
import com.miterex.americana.data.video.VideosResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    @POST("get_tips")
    Call<HealthTipResponse> getTips();

    @POST("get_offers")
    Call<OffersResponse> getOffers();

    /**
     * {city_id} is replaced by the URL-encoded argument, so "12" gives get-offer-by-city/12.
     */
    @POST("get-offer-by-city/{city_id}")
    Call<OffersResponse> getOffersByCity(@Path ("city_id") String city_id);

    @POST("get_products")
    Call<GetProductsResponse> getProducts();

    @POST("get_all_videos")
    Call<VideosResponse> getAllVideos();

    @POST("get_all_photos")
    Call<VideosResponse> getAllPhotos();

    /**
     * Query values are appended to the URL even on a POST, so these calls send an empty body, for
     * example get_checklists?user_id=5.
     */
    @POST("get_checklists")
    Call<ChecklistsResponse> getChecklists(@Query("user_id") int user_id);

    @POST("add_checklist")
    Call<NewCheckList> addChecklist(@Query("user_id") int user_id, @Query("name") String name);

    @POST("delete_checklist")
    Call<GeneralResponse> deleteChecklist(@Query("checklist_id") int checklist_id);

    @POST("add_checklist_item")
    Call<NewCheckItem> addChecklistItem(@Query("checklist_id") int checklist_id, @Query("name") String name);

    @POST("delete_checklist_item")
    Call<GeneralResponse> deleteChecklistItem(@Query("item_id") int item_id);

    @POST("check_item")
    Call<CheckedItem> checkItem(@Query("item_id") int item_id, @Query("type") int type);

    @POST("add_post")
    Call<NewPostResponse> addNewPost(@Body NewPostRequest newPostRequest);

    /**
     * Two methods share the timeline endpoint: this one omits page, and the next one adds it as a
     * query value.
     */
    @POST("timeline")
    Call<TimeLineResponse> getUserTimeline(@Query("customer_id") int customer_id);

    @POST("timeline")
    Call<TimeLineResponse>getNewPageUserTimeline(@Query("customer_id") int customer_id ,@Query("page")int page);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null city_id sends only
     * country_id.
     */
    @POST("get_notifications")
    Call<NotificationResponse> getAllNotifications(@Query("country_id") String country_id ,@Query("city_id")String city_id);

    class AmericanaApiClient {

        private static Retrofit retrofit = null;
        public static final String BASE_URL = "https://backend.example/public/api/";

        /**
         * Builds the instance on the first call and returns that same instance on later calls.
         */
        public static Retrofit getClient() {
            if (retrofit == null) {
                retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create()).build();
            }
            return retrofit;
        }
    }
}
