package com.velnotra.saltlakecomiccon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

import java.util.ArrayList;

/**
 * Grid of category tiles, one per category in list order, so position i is categories.get(i).
 * Selected categories are drawn in the highlight colours, the others in the highlight-off colours.
 */
public class CategoryListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> categories;
    private ArrayList<String> selectedCategories;

    public CategoryListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the categories and the selection, and redraws. A null category list shows no
     * tiles.
     */
    public void setData(ArrayList<String> categories, ArrayList<String> selectedCategories) {
        this.categories = categories;
        this.selectedCategories = selectedCategories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public String getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tile = convertView;
        if (tile == null) {
            tile = LayoutInflater.from(context).inflate(R.layout.grid_item_category, parent, false);
        }
        TextView categoryName = (TextView) tile.findViewById(R.id.categoryName);

        String category = getItem(position);
        categoryName.setText(category);
        if (selectedCategories.contains(category)) {
            categoryName.setBackgroundColor(context.getResources().getColor(R.color.highlight_color));
            categoryName.setTextColor(context.getResources().getColor(R.color.highlight_text_color));
        } else {
            categoryName.setBackgroundColor(context.getResources().getColor(R.color.highlight_off_color));
            categoryName.setTextColor(context.getResources().getColor(R.color.highlight_off_text_color));
        }
        return tile;
    }
}
