/*
 * Horizontal strip of day labels for a schedule, one per ScheduleDay, under a month title.
 * setScheduleData stores the days and the selected index, then rebuilds the strip. Each label
 * carries its list index as its tag and id. onClick reads the tag back as selectedDay, recolors
 * every label through highlightSelectedDay and reports the index to a weakly held listener. A
 * label's child index in dayContainer equals its list index because the container is emptied
 * before the labels are added.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.kr4.kr4lib.utils.KR4Utils;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Creates a day picker for the schedule strip.
 */
public class ScheduleDayPicker extends LinearLayout implements View.OnClickListener {
    private List<ScheduleDay> scheduleDays;
    private int selectedDay;

    private TextView monthTitle;
    private LinearLayout dayContainer;
    private Context savedContext;
    private WeakReference<ScheduleDayPickerListener> dayPickerListener;

    public interface ScheduleDayPickerListener {
        void daySelected(int dayIndex);
    }

    public ScheduleDayPicker(Context context) {
        this(context, null);
        savedContext = context;
    }

    public ScheduleDayPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupView(context);
        // Stored for onClick, which receives no context. setupView runs before this line and uses
        // its parameter instead.
        savedContext = context;
    }

    private void setupView(Context context) {
        View v = View.inflate(context, R.layout.view_schedule_day_picker, this);

        dayContainer = (LinearLayout) v.findViewById(R.id.dayContainer);
        monthTitle = (TextView) v.findViewById(R.id.monthTitle);

        setupSchedule(context);
    }

    private void setupSchedule(Context context) {
        if(isInEditMode()) {
            monthTitle.setText("Month");
        }
        else {
            // Day views of an earlier call are dropped first.
            dayContainer.removeAllViews();
            // When called from the constructors, scheduleDays is still null, so the strip starts
            // hidden until setScheduleData supplies days.
            if (scheduleDays == null || scheduleDays.size() == 0) {
                dayContainer.setVisibility(GONE);
                return;
            }
            dayContainer.setVisibility(VISIBLE);
            // The month comes only from the first day (see getMonthTitle), and every day label
            // reuses it.
            monthTitle.setText(getMonthTitle());
            for (int i = 0; i < scheduleDays.size(); i++) {
                ScheduleDay day = scheduleDays.get(i);
                String dayTitle = day.getDayAsString();
                // getDayAsString must return digits, since Integer.parseInt throws
                // NumberFormatException otherwise. The suffix that KR4Utils.getOrdinalSuffix
                // returns for that number is appended.
                dayTitle = dayTitle + KR4Utils.getOrdinalSuffix(Integer.parseInt(dayTitle));
                dayTitle = (getMonthTitle() + " " + dayTitle).toUpperCase();
                TextView dayText = new TextView(context);
                dayText.setText(dayTitle);

                dayText.setId(i);
                // Width 0 with weight 1 gives every label an equal share of the container width.
                // TableRow.LayoutParams is a subclass of LinearLayout.LayoutParams, so the
                // container accepts it.
                LinearLayout.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f);
                dayText.setLayoutParams(params);


                dayText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                dayText.setTextColor(getResources().getColor(R.color.white));
                dayText.setTypeface(null, Typeface.BOLD);
                dayText.setTag(i);
                dayText.setOnClickListener(this);

                // At density 2.0 this is (int)(5 * 2.0 + 0.5) = 10 pixels, so each label gets 20
                // px of padding left and right and 10 px top and bottom.
                int padding = paddingInPixels(context, 5);
                dayText.setPadding(padding * 2, padding, padding * 2, padding);
                dayContainer.addView(dayText);
            }
            highlightSelectedDay(context);
        }
    }

    /**
     * The only setter that rebuilds the labels. setScheduleDays stores the list without redrawing,
     * and setSelectedDay only recolors.
     */
    public void setScheduleData(Context context, List<ScheduleDay> scheduleDays, int initialSelectedDay) {
        this.scheduleDays = scheduleDays;
        selectedDay = initialSelectedDay;

        setupSchedule(context);
    }

    /**
     * Setup the selected day's look to show that it is selected.
     */
    private void highlightSelectedDay(Context context) {
        // Every label gets one of two colors, so each call fully redraws the selection. An
        // out-of-range selectedDay leaves every label in the unselected color.
        for (int i=0; i<dayContainer.getChildCount(); i++) {
            View v = dayContainer.getChildAt(i);
            if (v instanceof  TextView) {
                if(i==selectedDay) {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.highlight_text_color));
                }
                else {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.highlight_off_text_color));
                }
            }
        }
    }

    private int paddingInPixels(Context context, int paddingInDp) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (paddingInDp * scale + 0.5f);
    }

    /**
     * Needs a non-empty list; setupSchedule returns before calling it when the list is null or
     * empty.
     */
    private String getMonthTitle() {
        return scheduleDays.get(0).getMonthAsString(true);
    }

    public List<ScheduleDay> getScheduleDays() {
        return scheduleDays;
    }

    public void setScheduleDays(List<ScheduleDay> scheduleDays) {
        this.scheduleDays = scheduleDays;
    }

    public int getSelectedDay() {
        return selectedDay;
    }

    public void setSelectedDay(Context context, int selectedDay) {
        this.selectedDay = selectedDay;
        highlightSelectedDay(context);
    }

    public void setDayPickerListener(ScheduleDayPickerListener dayPickerListener) {
        this.dayPickerListener = new WeakReference<ScheduleDayPickerListener>(dayPickerListener);
    }

    @Override
    public void onClick(View v) {
        // The tag set in setupSchedule is a boxed int, so the cast yields the label's list index.
        selectedDay = (Integer) v.getTag();
        highlightSelectedDay(savedContext);


        if(dayPickerListener!=null) {
            if (dayPickerListener.get() != null) {
                dayPickerListener.get().daySelected(selectedDay);
            }
        }

    }
}
