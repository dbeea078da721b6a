/*
 * Shows a pulsing loading animation while it makes sure an event's style, event data, logo and
 * small map are on hand, then opens SpringBoardActivity and finishes. processAppStyle either moves
 * on at once, when the cached style, data and map are all current, or requests the style and hands
 * it to processEventStyleResponse. That method starts each missing download and adds one to
 * loadingSources per download. Each download callback subtracts one and calls dataFinishedLoading,
 * which leaves only once the count falls below 1. completeSources counts parts that needed no
 * download, and is checked to move on directly when enough of them were already present.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.api.EventDataAPI;
import com.velnotra.saltlakecomiccon.api.EventListAPI;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.kr4.simplenetworking.ServerSetting;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class LoadShowData extends AppCompatActivity {
    /**
     * Server root for the style, event data and map requests, passed through ServerSetting.rewrite
     * once when the class loads.
     */
    private static final String BASE_URL = ServerSetting.rewrite("https://tickets.example");
    private Context context;
    /**
     * Static check a caller can make before starting this screen. It returns true when the stored
     * data reports it needs an update, when no map image is held, or when no style is stored for
     * DataStore.currentEventID; any one of the three is enough.
     */
    public static boolean needToLoadData(Context context)
    {
        boolean need_to_update = false;

        if(DataStore.getInstance(context).needUpdate())
        {
            need_to_update = true;
        }

        if(DataStore.getInstance(context).mapImage == null)
        {
            need_to_update = true;
        }

        if(EventStyleStore.getInstance(context).getEventStyleById(DataStore.currentEventID) == null)
        {
            need_to_update = true;
        }

        return need_to_update;
    }

    String event_id;
    EventStyle style;

    /**
     * Builds the launch intent; onCreate reads the event id back from the same "eventId" extra.
     */
    public static Intent intent(final Context context, String eventId) {
        Intent result = new Intent(context, LoadShowData.class);
        result.putExtra("eventId", eventId);
        return result;
    }

    /**
     * Counts failed map downloads for this screen. The first failure retries and the second gives
     * up and releases the map's slot, so at most two map requests are made.
     */
    int mapAttempts = 0;
    /**
     * Picasso target for the small map. Each outcome that ends the map download subtracts one from
     * loadingSources and calls dataFinishedLoading, so the map's slot is released whether or not
     * an image arrives.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from)
        {

            // Storing the bitmap runs on a new thread rather than inside the Picasso callback, and
            // dataFinishedLoading is then called from that thread too.
            Thread my_thread = new Thread(new Runnable() {
                @Override
                public void run()

                {
                    if(bitmap!=null) {
                        Log.i("MAP IMAGE", "LOADED MAP IMAGE");
                        DataStore.getInstance(getApplicationContext()).setMapImage(bitmap, getApplicationContext());
                        loadingSources--;
                        dataFinishedLoading();
                    }
                    else
                    {
                        // retry the map download once before giving up
                        mapAttempts++;
                        // Example: a null bitmap on the first try makes mapAttempts 1 and requests
                        // the map again; a second null makes it 2, and the slot is released
                        // without an image.
                        if(mapAttempts>1) {
                            loadingSources--;
                            dataFinishedLoading();
                        }
                        else {
                            Picasso.with(getApplicationContext()).load(BASE_URL + "/mobileApp/loadSmallMap/" + DataStore.getInstance(context).currentEventID).into(target);
                        }
                    }
                }
            });
            my_thread.start();
        }

        @Override
        public void onPrepareLoad (Drawable placeHolderDrawable)
        {

        }

        @Override
        public void onBitmapFailed (Drawable errorDrawable)
        {
            Log.i("Map Failure", "Could not download map image");

            mapAttempts++;
            // Shares mapAttempts with the null-bitmap path above, so one failure of each kind also
            // counts as two attempts.
            if(mapAttempts>1) {
                loadingSources--;
                dataFinishedLoading();
            }
            else {
                Picasso.with(getApplicationContext()).load(BASE_URL + "/mobileApp/loadSmallMap/" + DataStore.getInstance(context).currentEventID).into(target);
            }

        }
    };

    /**
     * Picasso target for the event logo. Unlike the map it is not retried: a null bitmap or a
     * failure releases the slot without storing anything, and only a non-null bitmap is saved.
     */
    private Target logoTarget = new Target() {
        @Override
        public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from)
        {

            Thread my_thread = new Thread(new Runnable() {
                @Override
                public void run()

                {
                    if(bitmap!=null) {
                        DataStore.getInstance(getApplicationContext()).setLogoImage(bitmap, getApplicationContext());
                        loadingSources--;
                        dataFinishedLoading();
                    }
                    else
                    {

                        loadingSources--;
                        dataFinishedLoading();
                    }
                }
            });
            my_thread.start();
        }

        @Override
        public void onPrepareLoad (Drawable placeHolderDrawable)
        {

        }

        @Override
        public void onBitmapFailed (Drawable errorDrawable)
        {
            loadingSources--;
            dataFinishedLoading();

        }
    };

    /**
     * Number of downloads still in flight; each start adds one and each finished callback
     * subtracts one.
     */
    int loadingSources;
    /**
     * Counts parts found already present, with no download needed; processEventStyleResponse
     * compares it to 3.
     */
    int completeSources;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context is used by the map retry and event-data callbacks, so it is set before
        // anything starts.
        context = this;
        loadingSources = 0;
        completeSources = 0;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_show);

        // Three frames pulse between normal size and 1.5 times, each half-second step decelerating
        // and reversing forever.
        FrameLayout mainView1 = (FrameLayout) findViewById(R.id.animate_1);
        AnimatorSet set1 = new AnimatorSet();

        FrameLayout mainView2 = (FrameLayout) findViewById(R.id.animate_2);
        AnimatorSet set2 = new AnimatorSet();

        FrameLayout mainView3 = (FrameLayout) findViewById(R.id.animate_3);
        AnimatorSet set3 = new AnimatorSet();

        ObjectAnimator scaleDownX1 = ObjectAnimator.ofFloat(mainView1, "scaleX", 1.5f);
        ObjectAnimator scaleDownY1 = ObjectAnimator.ofFloat(mainView1, "scaleY", 1.5f);
        scaleDownX1.setDuration(500);
        scaleDownX1.setInterpolator(new DecelerateInterpolator());
        scaleDownX1.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownX1.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDownY1.setDuration(500);
        scaleDownY1.setInterpolator(new DecelerateInterpolator());
        scaleDownY1.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownY1.setRepeatMode(ObjectAnimator.REVERSE);
        set1.play(scaleDownX1);
        set1.play(scaleDownY1);
        set1.start();

        ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat(mainView2, "scaleX", 1.5f);
        ObjectAnimator scaleDownY2 = ObjectAnimator.ofFloat(mainView2, "scaleY", 1.5f);
        scaleDownX2.setDuration(500);
        // setCurrentFraction exists only from API 22, so on older devices the second and third
        // pulses start without it.
        if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            scaleDownX2.setCurrentFraction(150);
            scaleDownY2.setCurrentFraction(150);
        }
        scaleDownX2.setInterpolator(new DecelerateInterpolator());
        scaleDownX2.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownX2.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDownY2.setDuration(500);
        scaleDownY2.setInterpolator(new DecelerateInterpolator());
        scaleDownY2.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownY2.setRepeatMode(ObjectAnimator.REVERSE);
        set2.play(scaleDownX2);
        set2.play(scaleDownY2);
        set2.start();

        ObjectAnimator scaleDownX3 = ObjectAnimator.ofFloat(mainView3, "scaleX", 1.5f);
        ObjectAnimator scaleDownY3 = ObjectAnimator.ofFloat(mainView3, "scaleY", 1.5f);
        scaleDownX3.setDuration(500);
        if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            scaleDownX3.setCurrentFraction(250);
            scaleDownY3.setCurrentFraction(250);
        }
        scaleDownX3.setInterpolator(new DecelerateInterpolator());
        scaleDownX3.setInterpolator(new DecelerateInterpolator());
        scaleDownX3.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownX3.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDownY3.setDuration(500);
        scaleDownY3.setInterpolator(new DecelerateInterpolator());
        scaleDownY3.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownY3.setRepeatMode(ObjectAnimator.REVERSE);
        set3.play(scaleDownX3);
        set3.play(scaleDownY3);
        set3.start();

        // The event id set by intent(); processAppStyle needs it before any request is made.
        this.event_id = getIntent().getStringExtra("eventId");
        this.processAppStyle();
    }

    /**
     * With a cached, current style, current event data and a stored map this goes straight to
     * SpringBoardActivity. Otherwise it fetches the style first.
     */
    private void processAppStyle()
    {
        style = EventStyleStore.getInstance(this.getApplicationContext()).loadStyleData(this.getApplicationContext(), this.event_id);
        boolean time_to_update = EventStyleStore.getInstance(this.getApplicationContext()).shouldWeUpdate(this.event_id, this.getApplicationContext());

        // Goes to the network when there is no cached style, the style store says an update is
        // due, the event data needs an update, or no map image is stored. getMapImage here returns
        // whether a map is held.
        if(style == null || time_to_update || DataStore.getInstance(this).needUpdate() || !DataStore.getInstance(this).getMapImage(this)) {
            // fetch the event style from the server
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Retrofit with a Gson converter, so the style arrives as a loose
                    // string-to-object map rather than a typed model.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(BASE_URL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    EventListAPI.GatherInterface service = retrofit.create(EventListAPI.GatherInterface.class);

                    Call<Map<String, Object>> call = service.getEventStyle(LoadShowData.this.event_id);

                    call.enqueue(new Callback<Map<String, Object>>() {
                        @Override
                        public void onResponse(
                                Response<Map<String, Object>> response,
                                Retrofit retrofit) {
                            if (response != null && response.body() != null) {

                                // Keeps the new style in memory, writes it to storage, and only
                                // then processes it.
                                EventStyleStore.getInstance(LoadShowData.this.getApplicationContext()).setEventStyleData(LoadShowData.this.event_id, response.body());
                                EventStyleStore.getInstance(LoadShowData.this.getApplicationContext()).saveStyleData(getApplicationContext());

                                LoadShowData.this.processEventStyleResponse(LoadShowData.this.event_id, response.body());
                            } else {
                                // A response without a body asks for the style again straight
                                // away, without the delay used after a network failure.
                                LoadShowData.this.processAppStyle();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            Log.i("FAILURE", "FAILED TO GET STYLE");
                            // With a cached style the other downloads go on, and a failed one
                            // releases its slot. Without one the style is asked for again shortly.
                            if (style != null) {
                                LoadShowData.this.processEventStyleResponse(LoadShowData.this.event_id, null);
                            } else {
                                // Posted to the main thread with a 3-second delay; the isFinishing
                                // check stops the retry once the screen is closing.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            LoadShowData.this.processAppStyle();
                                        }
                                    }
                                }, 3000);
                            }
                        }
                    });
                }
            });
        }
        else
        {
            // Nothing is downloaded on this path, so the springboard opens directly without going
            // through dataFinishedLoading.
            completeSources++;
            startActivity(SpringBoardActivity.intent(LoadShowData.this, event_id));
            finish();
        }
    }
    /**
     * Starts each download still needed once the style is known. map is not read here, so null, as
     * passed after a failed style request, is accepted.
     */
    public void processEventStyleResponse(String event_id, Map<String, Object> map)
    {
        // Read from the store, not from map; the style was saved there just before this call, or
        // is the cached one when the request failed.
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);

        // One slot is taken before the request, so dataFinishedLoading will not leave while the
        // event data is pending.
        if(DataStore.getInstance(this).needUpdate()) {
            loadingSources++;

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            EventDataAPI.GatherInterface service = retrofit.create(EventDataAPI.GatherInterface.class);

            Call<Map<String, Object>> call = service.getEventData(event_id);

            call.enqueue(new Callback<Map<String, Object>>() {
                @Override
                public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {
                    // Clears the store before the response is read into the instance that
                    // getInstance then returns.
                    DataStore.clear();
                    System.gc();
                    final DataStore store = DataStore.getInstance(context);

                    final Response<Map<String, Object>> newResponse = response;
                    // Parsing runs on AsyncTask's background executor. loadToDo and the slot
                    // release on the next lines run on this callback's thread without waiting for
                    // it.
                    AsyncTask.execute(new Runnable() {
                                          public void run() {
                                              store.readDataResponse(context, newResponse.body(), true);
                                          }
                                      });
                    store.loadToDo(context);
                    loadingSources--;
                    dataFinishedLoading();
                }

                @Override
                public void onFailure(Throwable t) {
                    // The data held stays; the springboard opens with it.
                    loadingSources--;
                    dataFinishedLoading();
                }
            });
        }
        else
        {
            completeSources++;
        }
        // Counted on every call, whatever the data branch did, so current data contributes 2 in
        // total.
        completeSources++;

        if(!DataStore.getInstance(this).getLogoImage(this)) {
            // A logo download starts only when the style names an image. Its path is appended to a
            // fixed host rather than to BASE_URL.
            if (style.image_url != null) {
                loadingSources++;
                Picasso.with(getApplicationContext()).load("https://tickets.example/attachments/media/small" + style.image_url).into(logoTarget);
            }
        }
        else
        {
            completeSources++;
        }
        if(EventStyleStore.getInstance(this).getEventStyleById(DataStore.currentEventID) == null)
        {

        }
        // The map takes a slot but adds nothing to completeSources, so when it is missing the
        // move-on is left to the map target's callbacks.
        if(!DataStore.getInstance(this).getMapImage(this)) {
            loadingSources++;
            Picasso.with(getApplicationContext()).load(BASE_URL + "/mobileApp/loadSmallMap/" + DataStore.currentEventID).into(target);
        }
        // Example: data needs no update (+1 at the else, +1 below it) and the logo is already
        // stored (+1), giving 3; with the map stored too nothing is pending and the screen moves on
        // here. Otherwise the download callbacks finish it.
        if(completeSources == 3)
        {
            dataFinishedLoading();
        }
    }
    /**
     * Called after every slot release and from the check above. It opens the springboard with this
     * screen's event id and finishes only when loadingSources shows no download still counted.
     */
    private void dataFinishedLoading()
    {
        if(loadingSources<1) {
            startActivity(SpringBoardActivity.intent(LoadShowData.this, this.event_id));
            finish();
        }
    }
}
