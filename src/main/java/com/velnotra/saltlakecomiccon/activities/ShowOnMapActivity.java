/*
 * Displays an event map in one of two modes: a swipeable gallery of all of the event's maps, or a
 * single map with an orange marker drawn at a given point. The Intent supplies xMark, yMark and
 * map_id, and onResume calls setUpImages each time, which picks the mode from DataStore's
 * event_maps and from map_id. Bitmaps arrive asynchronously through Picasso Targets. These keep
 * the bitmap in map_bitmap or in DataStore's mapImage, then call addMapMarker or setMapBitmap on
 * the UI thread. addMapMarker scales the marker point to the map's width and draws the map and the
 * marker onto a new bitmap, which the TouchImageView then shows.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.kr4.kr4lib.views.TouchImageView;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.PhotoGalleryPagerAdapter;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowOnMapActivity extends DetailViewActivity {
    /**
     * Marker point in map pixels, set from xMark and yMark and then scaled for the map width by
     * addMapMarker.
     */
    public float x_pos;
    public float y_pos;

    /**
     * Holds w / 1644 from the last scaling in addMapMarker, for example 2.0 for a 3288px wide map.
     * It is left unchanged when the map is 1644px wide or less.
     */
    public float ratio;
    /**
     * Copies of the scaled marker point, stored each time addMapMarker draws.
     */
    private float zoom_x;
    private float zoom_y;

    /**
     * Id of the one map to show. When it is null or empty, setUpImages switches to gallery mode
     * over all event maps.
     */
    protected String map_id;
    /**
     * Map delivered to new_target. In the event-maps branch, addMapMarker draws it as the
     * background.
     */
    protected Bitmap map_bitmap;
    protected ExtendedViewPager viewPager;

    protected TouchImageView imageView;

    protected HorizontalScrollView hsv;

    protected LinearLayout mainBody;
    protected LinearLayout mapScroll;
    protected ImageView img;

    /**
     * Marker coordinates from the Intent, defaulting to 0. A marker is drawn on the DataStore
     * image only when both exceed 0.001.
     */
    protected double xMark, yMark;
    protected String booth;
    protected String description;

    private static final int CONTENT_VIEW_ID = 10101010;

    private EventMaps m;
    /**
     * The event map whose id matched map_id. Its width and height size the marked bitmap.
     */
    private EventMaps selectedMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_on_map);

        imageView = (TouchImageView) findViewById(R.id.mapTouchImageView);
        mainBody = (LinearLayout) findViewById(R.id.mainBody);
        // The extras are read once here and used by every later onResume.
        xMark = getIntent().getDoubleExtra("xMark",0);
        yMark = getIntent().getDoubleExtra("yMark",0);
        map_id = getIntent().getStringExtra("map_id");
        // This header is replaced in setUpImages, either by a map name or by the same text again.
        setupHeader("SHOW ON MAP");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the display on every resume, so returning to the screen reloads the map and
        // shows the zoom toast again.
        setUpImages();
    }


    /**
     * Takes one of three paths. With event maps and no map_id, it fills the gallery pager. With
     * event maps and a map_id, it hides the pager and loads the matching map into new_target. With
     * no event maps, it uses the event-wide map cached in DataStore, or fetches it into target.
     */
    private void setUpImages() {
        viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        if (DataStore.getInstance(this).event_maps.size() > 0) {
            List<Object> fileList = new ArrayList<Object>();
            List<Object> photoList = new ArrayList<Object>();
            for (int i = 0; i < DataStore.getInstance(this).event_maps.size(); i++) {
                m = DataStore.getInstance(this).event_maps.get(i);

                // In gallery mode, every map's file_name is collected, and the header shows the
                // first map's name.
                if ((map_id == null) || (map_id.equals(""))) {
                    if (i == 0) {
                        setupHeader(m.name);
                    }
                    photoList.add(m.file_name);
                } else {
                    // In single-map mode, the pager is hidden and the marked map appears in
                    // imageView instead.
                    if (viewPager != null ) {
                        viewPager.setVisibility(View.GONE);
                    }

                    // Only the map whose id matches map_id is loaded. selectedMap keeps that map so
                    // addMapMarker can size its canvas from selectedMap.width and selectedMap.height. The bitmap
                    // arrives in new_target.
                    if (m.id.equals(map_id)) {
                        selectedMap = m;
                        setupHeader(m.name);
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        try {
                            display.getRealSize(size);
                        } catch (java.lang.NoSuchMethodError ignore) {
                            //if we have API < 17
                            display.getSize(size);
                        }

                        int width = size.x;
                        int height = size.y - 400;

                        // The load is asynchronous. new_target later stores the bitmap and calls
                        // addMapMarker. If no map id matches, nothing is loaded.
                        Picasso.with(this).load("https://register.growtix.com/attachments/tmp" + m.file_name).into(new_target);
                    }
                }
            }
            // photoList is filled only in gallery mode, so the adapter is attached only then. Item
            // 0 shows the first map.
            if (photoList.size() > 0) {
                Log.i("STOP", "TOTAL PHOTO LIST " +photoList.size());
                PhotoGalleryPagerAdapter adapter = new PhotoGalleryPagerAdapter(this, photoList);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);
            }
        } else {

            if (viewPager != null) {
                viewPager.setVisibility(View.GONE);
            }

            // With no event maps, the cached event-wide image is used when present. It gets a
            // marker when both coordinates exceed 0.001 and is shown plain otherwise.
            if (DataStore.getInstance(this).mapImage != null) {
                if (xMark > 0.001 && yMark > 0.001) {
                    addMapMarker();
                }
                else {
                    imageView.setImageBitmap(DataStore.getInstance(this).mapImage);
                }
            }
            else {
                // With nothing cached, the map for DataStore's currentEventID is fetched into
                // target, which caches it and then draws it.
                Picasso.with(getApplicationContext()).load("https://register.growtix.com/mobileApp/loadMap/" + DataStore.getInstance(this).currentEventID).into(target);
            }

            setupHeader("SHOW ON MAP");

        }

        // Shown on every call, so once per resume.
        Toast.makeText(this, "Double Tap to Zoom...", Toast.LENGTH_LONG).show();

    }

    /**
     * Draws the map and the marker onto a new RGB_565 bitmap and shows it. When event maps exist,
     * the background is map_bitmap on a canvas of selectedMap's size. Without event maps, the
     * background is DataStore's mapImage at its own size, and imageView is hidden when that image
     * is null.
     */
    private void addMapMarker() {

        Bitmap image = null;
        long maxMem = Runtime.getRuntime().maxMemory() / 1048576;
        if (maxMem < 32) {
        }

        // DataStore's cached map. In the event-maps branch it only supplies w and h when
        // selectedMap is null.
        image = DataStore.getInstance(this).mapImage;

        if (DataStore.getInstance(this).event_maps.size() > 0) {
            if (imageView != null) {
                Log.i("NOT NULL", "IMAGE VIEW NOT NULL");

                // The point is reset from xMark and yMark on each call, so a repeated call never
                // scales an already scaled point again.
                this.x_pos = (float)xMark;
                this.y_pos = (float)yMark;

                float w = 0;
                float h = 0;

                if (selectedMap != null) {
                    w = (float) selectedMap.width;
                    h = (float) selectedMap.height;
                }
                else {
                    w = image.getWidth();
                    h = image.getHeight();
                }

                float tx = x_pos;
                float ty = y_pos;

                // Marker positions are given for a 1644px wide map; scale them to wider maps
                if (w > 1644) {
                    // Both axes use the same factor, w / 1644, which keeps the map's aspect. For
                    // example, with w = 3288, xMark 100 and yMark 200, ratio goes 1 then 2, and
                    // the point becomes (200, 400).
                    ratio = tx / x_pos;
                    ratio = ( w / 1644) * ratio;
                    x_pos = ( w / 1644) * tx;
                    y_pos = ratio * ty;
                }

                BitmapFactory.Options options= new BitmapFactory.Options();
                // The marker is decoded fresh on each call and recycled as soon as it has been
                // drawn.
                Bitmap image_marker = BitmapFactory.decodeResource(ShowOnMapActivity.this.getResources(),R.drawable.map_marker_orange,options);

                // The canvas takes selectedMap's stated size, and map_bitmap from new_target is drawn onto
                // it, not the DataStore image. RGB_565 stores 2 bytes per pixel and no alpha.
                Bitmap tempBitmap = Bitmap.createBitmap((int)selectedMap.width, (int)selectedMap.height, Bitmap.Config.RGB_565);
                zoom_x = this.x_pos;
                zoom_y = this.y_pos;

                Canvas tempCanvas = new Canvas(tempBitmap);
                tempCanvas.drawBitmap(map_bitmap, 0, 0, null);
                // The marker's top-left corner goes 25px left of and 80px above the scaled point.
                // For example, point (200, 400) draws it at (175, 320).
                tempCanvas.drawBitmap(image_marker, (int)x_pos - 25, (int)y_pos - 80, null);
                image_marker.recycle();
                // The composed bitmap replaces the unmarked map that new_target showed.
                imageView.setImageDrawable(new BitmapDrawable(getResources(), tempBitmap));

                Log.i("MAP DIMENSIONS", "X:" + selectedMap.width + " - Y:" + selectedMap.height);

            }
            else {
                // While imageView is null, the method calls itself again after 500 ms from a new
                // Timer.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        addMapMarker();
                    }
                }, 500);
            }
        }
        else if (image == null) {
            // With no event maps and no cached image there is nothing to draw on, so the map view
            // is hidden.
            imageView.setVisibility(View.GONE);
        }
        else {
            // This branch uses the same scaling and marker placement as above, but DataStore's
            // image is both the background and the source of the size.
            this.x_pos = (float)xMark;
            this.y_pos = (float)yMark;

            float w = image.getWidth();
            float h = image.getHeight();

            float tx = x_pos;
            float ty = y_pos;

            // Marker positions are given for a 1644px wide map; scale them to wider maps
            if (w > 1644) {
                ratio = tx / x_pos;
                ratio = ( w / 1644) * ratio;
                x_pos = ( w / 1644) * tx;
                y_pos = ratio * ty;
            }

            BitmapFactory.Options options= new BitmapFactory.Options();
            Bitmap image_marker = BitmapFactory.decodeResource(ShowOnMapActivity.this.getResources(),R.drawable.map_marker_orange,options);

            // The canvas matches the cached image's own size, so the scaled point lands on that
            // image's pixels.
            Bitmap tempBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.RGB_565);
            zoom_x = this.x_pos;
            zoom_y = this.y_pos;

            Canvas tempCanvas = new Canvas(tempBitmap);
            tempCanvas.drawBitmap(image, 0, 0, null);
            tempCanvas.drawBitmap(image_marker, (int)x_pos - 25, (int)y_pos - 80, null);
            image_marker.recycle();
            imageView.setImageDrawable(new BitmapDrawable(getResources(), tempBitmap));

            Log.i("MAP DIMENSIONS 2 ", "X:" + image.getWidth() + " - Y:" + image.getHeight());
        }

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ends the timer's thread.
                timer.cancel();
            }
        }, 200);
    }


    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public String getTrackingName() {
        return "MapActivity";
    }


    /**
     * Receives the selected map requested in setUpImages. It keeps the bitmap in map_bitmap for
     * addMapMarker, shows it unmarked, then redraws it with the marker. Picasso holds Targets
     * weakly, so this field keeps the load reachable.
     */
    private Target new_target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.i("NEW TARGET", "NEW TARGET COMPLETE");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        map_bitmap = bitmap;
                        imageView.setImageBitmap(bitmap);
                        addMapMarker();
                    }
                }
            });
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.i("NEW TARGET", "NEW TARGET FAILED");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.i("NEW TARGET", "NEW TARGET LOAD");
        }
    };


    /**
     * Receives the event-wide map and caches it with DataStore.setMapImage. It then draws the map
     * with a marker when both coordinates exceed 0.001, or shows it plain through setMapBitmap.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        Log.i("MAP IMAGE SUBVIEW", "LOADED MAP IMAGE");
                        DataStore.getInstance(getApplicationContext()).setMapImage(bitmap, getApplicationContext());
                        // This reads mapImage back after setMapImage, because both drawing paths
                        // take the map from DataStore rather than from bitmap.
                        if (DataStore.getInstance(ShowOnMapActivity.this).mapImage != null) {
                            if (xMark > 0.001 && yMark > 0.001) {
                                addMapMarker();
                            }
                            else {
                                setMapBitmap();
                            }
                        }
                    }
                    else {
                        Log.i("MAP IMAGE SUBVIEW", "BITMAP VALUE NULL");
                    }
                }
            });
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    private Target multi_target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        DataStore.getInstance(getApplicationContext()).setMapImage(bitmap, getApplicationContext());
                    }
                    else {
                        Log.i("MAP IMAGE SUBVIEW", "BITMAP VALUE NULL");
                    }
                }
            });
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Shows DataStore's cached map without a marker. target calls it when no marker coordinates
     * were given.
     */
    public void setMapBitmap() {
        imageView.setImageBitmap(DataStore.getInstance(ShowOnMapActivity.this).mapImage);
    }

}
