/*
 * Builds the dashboard's top header from six tappable option labels in a scroll view, a logo image
 * and a colored square. A tap on a label goes through onClick to the private selectOption. That
 * method clears every label's background, tints the square with the option's color, replays the
 * logo and square animations, and highlights the label while scrolling it toward the middle.
 * onClick then tells the listener which option constant was chosen. Tapping the logo or the square
 * calls menuClicked instead. The public selectOption changes the look in the same way without
 * notifying the listener, and the constructor uses it to start on Home.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

/**
 * Top header view for the dashboard view.
 */
public class DashHeaderView extends LinearLayout implements View.OnClickListener {

    private TextView homeText;
    private TextView panelText;
    private TextView guestText;
    private TextView vendorText;
    private TextView socialText;
    private TextView mapText;
    private View rootView;
    private View headerSquare;
    private View headerImage;
    private ScrollView optionScrollView;

    /**
     * Option constants passed to selectOption and to the listener; each one maps to one label and
     * one square color in the if-chains below.
     */
    public static final int HOME_OPTION = 0;
    public static final int PANEL_OPTION = 1;
    public static final int GUEST_OPTION = 2;
    public static final int VENDOR_OPTION = 3;
    public static final int SOCIAL_OPTION = 4;
    public static final int MAP_OPTION = 5;

    /**
     * Set through setDashHeaderViewListener. onClick calls it without a null check, so a listener
     * must be set before the user can tap a label, the logo or the square.
     */
    private DashHeaderViewListener dashHeaderViewListener;
    public interface DashHeaderViewListener {
        void optionSelected(int whichOption);
        void menuClicked();
    }

    /*
    CONSTRUCTORS
     */
    public DashHeaderView(Context context) {
        this(context, null);
    }

    public DashHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {

        // Inflating with this as the root attaches the layout's children to this view, so the
        // lookups below search the inflated tree.
        rootView = View.inflate(context, R.layout.view_dash_header, this);

        headerImage = rootView.findViewById(R.id.headerImage);
        headerSquare = rootView.findViewById(R.id.headerSquare);

        homeText = (TextView) rootView.findViewById(R.id.homeButton);
        panelText = (TextView) rootView.findViewById(R.id.panelButton);
        guestText = (TextView) rootView.findViewById(R.id.guestButton);
        vendorText = (TextView) rootView.findViewById(R.id.vendorButton);
        socialText = (TextView) rootView.findViewById(R.id.socialButton);
        mapText = (TextView) rootView.findViewById(R.id.mapButton);
        optionScrollView = (ScrollView) rootView.findViewById(R.id.optionScrollView);

        homeText.setOnClickListener(this);
        panelText.setOnClickListener(this);
        guestText.setOnClickListener(this);
        vendorText.setOnClickListener(this);
        socialText.setOnClickListener(this);
        mapText.setOnClickListener(this);

        headerImage.setOnClickListener(this);
        headerSquare.setOnClickListener(this);

        // Starts on Home so that one label is highlighted and the square has a color from the
        // start; no listener is called here.
        selectOption(HOME_OPTION);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the stored fields; a click from any other view
        // falls through and does nothing.
        if(v==homeText) {
            selectOption(v, HOME_OPTION);
            dashHeaderViewListener.optionSelected(HOME_OPTION);
        }
        else if(v==panelText) {
            selectOption(v, PANEL_OPTION);
            dashHeaderViewListener.optionSelected(PANEL_OPTION);
        }
        else if(v==guestText) {
            selectOption(v, GUEST_OPTION);
            dashHeaderViewListener.optionSelected(GUEST_OPTION);
        }
        else if(v==vendorText) {
            selectOption(v, VENDOR_OPTION);
            dashHeaderViewListener.optionSelected(VENDOR_OPTION);
        }
        else if(v==socialText) {
            selectOption(v, SOCIAL_OPTION);
            dashHeaderViewListener.optionSelected(SOCIAL_OPTION);
        }
        else if(v==mapText) {
            selectOption(v, MAP_OPTION);
            dashHeaderViewListener.optionSelected(MAP_OPTION);
        }
        else if(v==headerImage || v==headerSquare) {
            dashHeaderViewListener.menuClicked();
        }

    }

    /**
     * Moves the selection without a listener callback. A value outside 0 to 5 leaves homeText as
     * the label to highlight.
     */
    public void selectOption(int whichOption) {
        View buttonView = homeText;
        if(whichOption==HOME_OPTION) {
            buttonView = homeText;
        }
        else if (whichOption==PANEL_OPTION) {
            buttonView = panelText;
        }
        else if (whichOption==GUEST_OPTION) {
            buttonView = guestText;
        }
        else if (whichOption==VENDOR_OPTION) {
            buttonView = vendorText;
        }
        else if (whichOption==SOCIAL_OPTION) {
            buttonView = socialText;
        }
        else if (whichOption==MAP_OPTION) {
            buttonView = mapText;
        }
        selectOption(buttonView, whichOption);

    }

    private void selectOption(View v, int whichOption) {
        // Fallback color used when whichOption matches none of the six constants.
        int square_color_background = R.color.background_color;
        // Clearing all six labels first keeps only one highlighted, because highlightView then
        // paints the chosen label.
        resetButtonBackgroundColors();

        if(whichOption==HOME_OPTION) {
            square_color_background = R.color.home_transparent;
        }
        else if (whichOption==PANEL_OPTION) {
            square_color_background = R.color.schedule_transparent;
        }
        else if (whichOption==GUEST_OPTION) {
            square_color_background = R.color.guest_transparent;
        }
        else if (whichOption==VENDOR_OPTION) {
            square_color_background = R.color.vendor_transparent;
        }
        else if (whichOption==SOCIAL_OPTION) {
            square_color_background = R.color.social_transparent;
        }
        else if (whichOption==MAP_OPTION) {
            square_color_background = R.color.map_transparent;
        }

        changeColor(square_color_background);
        // Both animations are reloaded and restarted on every selection, including a repeat tap on
        // the current option.
        pulsateLogo();

        highlightView(optionScrollView, v);
    }

    private void resetButtonBackgroundColors() {
        // Reset all the button background colors
        homeText.setBackgroundResource(R.color.transparent);
        panelText.setBackgroundResource(R.color.transparent);
        guestText.setBackgroundResource(R.color.transparent);
        vendorText.setBackgroundResource(R.color.transparent);
        socialText.setBackgroundResource(R.color.transparent);
        mapText.setBackgroundResource(R.color.transparent);
    }

    private void pulsateLogo() {
        Animation pulsate = AnimationUtils.loadAnimation(getContext(), R.anim.pulsate);
        headerImage.startAnimation(pulsate);
        Animation tumble = AnimationUtils.loadAnimation(getContext(), R.anim.tumble_in_left);
        headerSquare.startAnimation(tumble);
    }

    private void changeColor(int whichColor) {
        headerSquare.setBackgroundResource(whichColor);
    }

    public void setDashHeaderViewListener(DashHeaderViewListener dashHeaderViewListener) {
        this.dashHeaderViewListener = dashHeaderViewListener;
    }
    
    /**
     * Highlights a given view in a scroll view.
     * @param scroll Scrollview to center
     * @param view View in the scroll view to highlight
     */
    private final void highlightView(final ScrollView scroll, final View view) {
        view.setBackgroundResource(R.color.dash_header_option_selected_background);

        // Posting defers reading the label's position and the scroll height to a later run of the
        // current thread's message queue, rather than reading them inside the click or the
        // constructor.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int top = view.getTop();
                int bottom = view.getBottom();
                int height = scroll.getHeight();

                // This is the scroll offset that puts the label's center at the scroll view's
                // center. With top 300, bottom 400 and height 200, (700 - 200) / 2 = 250, so the
                // visible range 250 to 450 is centered on 350.
                int centerScroll = (int) ((top + bottom - height)/2.0);
                // Labels near the top give a negative value and are clamped to 0. For example, top
                // 0, bottom 100 and height 400 give -150.
                if(centerScroll<0) {
                    centerScroll = 0;
                }
                scroll.smoothScrollTo(0, centerScroll);

            }
        });
    }

}
