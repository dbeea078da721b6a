/*
 * Declares the same Retrofit client and three event endpoints as EventDataAPI, here in a subclass
 * of RetrofitNetworkLoader. Responses come back as untyped maps, so callers pick out fields by
 * key.
 */
package com.velnotra.saltlakecomiccon.api;

import com.kr4.simplenetworking.RetrofitNetworkLoader;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class EventListAPI extends RetrofitNetworkLoader {
    private static final String BASE_URL = "https://register.growtix.com" ;
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    public EventListAPI() {
    }

    public interface GatherInterface {
        @GET("/consumer_app/get_show_list")
        Call<List<Map<String, Object>>> getEventList();

        /**
         * The event ID fills the event_id path segment of the request.
         */
        @GET("/consumer_app/get_app_data/{event_id}")
        Call<Map<String, Object>> getEventStyle(@Path("event_id") String eventID);

        @GET("/mobileApp/newApp/{event_id}")
        Call<Map<String, Object>> getEventData(@Path("event_id") String eventID);
    }
}
