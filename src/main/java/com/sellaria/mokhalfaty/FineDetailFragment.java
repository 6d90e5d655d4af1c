package com.sellaria.mokhalfaty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A fragment representing a single Fine detail screen.
 */
public class FineDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The fines content this fragment is presenting.
     */
    private FinesContent finesContent;
    /**
     * Stays null if either argument is missing or the ID has no entry in ITEM_MAP. The detail text
     * is then left empty.
     */
    private FinesContent.FineItem mItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity adds these arguments only on first creation. Fragment arguments are kept
        // across recreation, so this still finds them after a rotation.
        if (getArguments().containsKey(ARG_ITEM_ID) && getArguments().containsKey("FINES_CONTENT")) {
            // Load the fine specified by the fragment arguments.


            finesContent =  (FinesContent) getArguments().getSerializable("FINES_CONTENT");
            // The lookup uses the string ID passed in the intent. Its keys must match those used
            // to build ITEM_MAP.
            mItem = finesContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View rootView = inflater.inflate(R.layout.fine_detail, container, false);

        // Show the fine details as text in a TextView.
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.fine_detail)).setText(mItem.details);
        }

        return rootView;
    }
}
