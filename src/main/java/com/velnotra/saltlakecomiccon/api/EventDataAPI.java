/*
 * Holds a Retrofit client bound to the event service's base address with a Gson converter, and
 * declares three GET endpoints: the show list, one event's style data and one event's full data.
 * Responses are parsed into generic maps and lists, so callers read fields by key.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class EventDataAPI {
    private static final String BASE_URL = "https://register.growtix.com" ;
    /**
     * Built once per instance; an implementation of GatherInterface would come from this client.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    public interface GatherInterface {
        @GET("/consumer_app/get_show_list")
        Call<List<Map<String, Object>>> getEventList();
        @GET("/consumer_app/get_app_data/{event_id}")
        Call<Map<String, Object>> getEventStyle(@Path("event_id") String eventID);
        @GET("/mobileApp/newApp/{event_id}")
        Call<Map<String, Object>> getEventData(@Path("event_id") String eventID);
    }
}
