/*
 * Header bar for detail screens, with a title and a back button whose look comes from XML
 * attributes or setters. The constructor reads the title, back drawable and header type from the
 * DetailHeaderView styleable. setupView then inflates the layout, fills in the title, applies the
 * type-based colors and shows or hides the back button. A tap on the back button reaches the
 * listener only through a weak reference, and only while the button is visible.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

import java.lang.ref.WeakReference;

/**
 * Detail header view used in the header for detail view controllers.
 */
public class DetailHeaderView extends LinearLayout implements View.OnClickListener {
    // REFERENCE TO HEADER
    private View detailHeaderRoot;
    private View backButton;
    private ImageView backImage;
    private TextView headerTitle;

    // INTERNAL STATE
    private String title;
    private Drawable backDrawable;
    private String headerType;
    private WeakReference<HeaderClickListener> headerClickListener;

    public interface HeaderClickListener {
        public void backClicked();
    }

    /**
     * CONSTRUCTORS
     */
    public DetailHeaderView(Context context) {
        this(context, null);
    }

    public DetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Deal with the custom XML properties
        if (attrs != null) {
            // Recycling in the finally block returns the TypedArray even if reading an attribute
            // throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DetailHeaderView, 0, 0);
            try {
                title = a.getString(R.styleable.DetailHeaderView_headerTitle);
                backDrawable = a.getDrawable(R.styleable.DetailHeaderView_backDrawable);
                headerType = a.getString(R.styleable.DetailHeaderView_headerType);

                // A missing title attribute becomes an empty string. When the view is built in
                // code with no attrs, title stays null and the layout's own text is left as it is.
                if (title == null) {
                    title = "";
                }
            } finally {
                a.recycle();
            }
        }

        setupView(context);
    }


    private void setupView(Context context) {

        View v = View.inflate(context, R.layout.view_detail_header, this);

        // In the layout editor preview the child lookups and listener setup are skipped, so these
        // fields stay null there.
        if (!v.isInEditMode()) {


            detailHeaderRoot = v.findViewById(R.id.detailHeaderRoot);

            backButton = detailHeaderRoot.findViewById(R.id.backButton);
            backImage = (ImageView)detailHeaderRoot.findViewById(R.id.backImage);
            headerTitle = (TextView) detailHeaderRoot.findViewById(R.id.headerTitle);
            backButton.setOnClickListener(this);

            // Setup UI elements based on the XML props
            if(title!=null) {
                headerTitle.setText(title);
            }

            if (headerType != null) {
                setupViewForType(headerType);
            }
            // Called even when no back drawable was given; null hides the button.
            setBackDrawable(backDrawable);
        }
    }

    private void setupViewForType(String headerType) {
        // Resources are looked up by name, so a header type of guest looks for the color
        // guest_transparent and the drawable guest_button_background. getIdentifier returns 0 when
        // no match exists, so the checks below skip a missing resource.
        int color = getResources().getIdentifier(headerType + "_transparent", "color", getContext().getPackageName() );
        int backButtonDrawable = getResources().getIdentifier(headerType + "_button_background", "drawable", getContext().getPackageName() );
        if (color > 0 && detailHeaderRoot != null) {
            detailHeaderRoot.setBackgroundResource(color);
        }

        if (backButtonDrawable > 0 && backButton != null) {
            backButton.setBackgroundResource(backButtonDrawable);
        }
    }

    @Override
    public void onClick(View view) {
        // The weak reference does not keep the listener alive. Once the listener is collected, or
        // while the button is invisible, the tap is ignored.
        if (headerClickListener != null && headerClickListener.get() != null
                && view == backButton && backButton.getVisibility() == View.VISIBLE
                ) {
            headerClickListener.get().backClicked();
        }
    }

    /**
     * WIDGET CALLBACK HANDLING
     */

    public void setHeaderClickListener(HeaderClickListener headerClickListener) {
        this.headerClickListener = new WeakReference<HeaderClickListener>(headerClickListener);
    }


    public void setBackDrawable(Drawable drawable) {
        if (drawable == null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            backButton.setVisibility(View.INVISIBLE);
        }
        else {
            backButton.setVisibility(View.VISIBLE);
            backImage.setImageDrawable(drawable);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        headerTitle.setText(title);
        // Makes the title view visible in case it was hidden.
        headerTitle.setVisibility(View.VISIBLE);
    }

    public void setHeaderType(String headerTypeString) {
        headerType = headerTypeString;
        setupViewForType(headerType);
    }
}
