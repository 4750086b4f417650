/*
 * Fills the other-matters page from the shared vote's OTHER object, with the header's back and
 * next buttons, the meeting title and the account block; next opens the confirmation page through
 * onContinue.
 */
package app.dormenia.supervisor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import org.json.JSONArray;

/**
 * The page of the meeting's other matters (the OTHER block of the detail: DESCRIBE and ITEMS),
 * read before the confirmation; next goes on to it.
 */
public class NewsAdapter extends VoteBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before super.onCreateView, which returns null without rootView and finds the
        // header and next button in it.
        rootView = inflater.inflate(LayoutRes.elec_vote_other, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        setHeaderTitle("其他議案");
        setupHeader(true, true);
        showVoteTitle();
        showAccountInfo();
        StringBuilder text = new StringBuilder();
        if (voteData.getJSONOther() != null) {
            text.append(voteData.getJSONOther().optString("DESCRIBE", ""));
            JSONArray items = voteData.getJSONOther().optJSONArray("ITEMS");
            for (int i = 0; items != null && i < items.length(); i++) {
                // Items are numbered from 1 under the description: DESCRIBE D with ITEMS ["a","b"]
                // gives "D\n1. a\n2. b"; no OTHER object leaves the text empty.
                text.append('\n').append(i + 1).append(". ").append(items.optString(i, ""));
            }
        }
        ((TextView) rootView.findViewById(ViewIds.tv_other_describe)).setText(text.toString());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });
        return rootView;
    }
}
