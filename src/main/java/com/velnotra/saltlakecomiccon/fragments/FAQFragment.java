/*
 * Lists the DataStore's news stories as text rows and opens a detail screen for the tapped story.
 * onCreateView attaches the adapter and lets setupListRows fill it, then shows the empty notice
 * when the news list is null or empty. onItemClick reads the same news list again to turn the
 * tapped position back into a story, so rows and taps line up only while that list is unchanged.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.detail.FeatureDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.text.TextRow;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class FAQFragment extends Fragment implements AdapterView.OnItemClickListener
{


    private TextView noNewsView;
    private ListView listView;
    private ListRowAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        noNewsView = (TextView) rootView.findViewById(R.id.noNewsNotification);
        listView = (ListView) rootView.findViewById(R.id.faqListView);
        listView.setOnItemClickListener(this);

        adapter = new ListRowAdapter(getActivity());
        listView.setAdapter(adapter);

        // The adapter must already be set on the list view, because setupListRows hands its rows
        // to that field.
        setupListRows();

        // Tests the same list that setupListRows reads, so the notice shows exactly when no rows
        // were added.
        if (DataStore.getInstance(getActivity()).getNews() == null || DataStore.getInstance(getActivity()).getNews().size() < 1)
        {
            noNewsView.setVisibility(View.VISIBLE);
        }
        else
        {
            noNewsView.setVisibility(View.GONE);
        }


        return rootView;
    }


    private void setupListRows()
    {
        List<ListRow> listRows = new ArrayList<ListRow>();
        List<StoryItem> faqList = DataStore.getInstance(getActivity()).getNews();
        if (faqList != null && faqList.size() > 0)
        {
            for (StoryItem faq : faqList)
            {
                // Each row shows only the story name, and the rows keep the list's order, so row
                // position equals list index.
                TextRow textRow = new TextRow(faq.getName(),true);
                listRows.add(textRow);
            }
        }

        adapter.setRows(listRows);

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        List<StoryItem> faqList = DataStore.getInstance(getActivity()).getNews();
        // The size check skips a tap whose position lies past the end of a list that shrank after
        // the rows were built; a null list opens nothing.
        if (faqList != null && faqList.size() > position)
        {
            StoryItem faq = faqList.get(position);

            Intent intent = new Intent(getActivity(), FeatureDetailActivity.class);
            // The receiving activity must read these exact key strings to get the story's title,
            // content and image path.
            intent.putExtra("titleText",faq.getName());
            intent.putExtra("content",faq.getContent());
            intent.putExtra("imagePath",faq.getLargeImageURL());
            startActivity(intent);
        }



    }
}
