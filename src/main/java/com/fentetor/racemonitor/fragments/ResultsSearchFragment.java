/*
 * Searches results by the text typed in the search box. Each edit cancels the request in flight,
 * then either clears the list when the box is empty or reloads with the new term. The URL and
 * layout are assigned before the inherited onCreateView runs, and the box is looked up only after
 * it returns. isReadyForRequest holds loading back until a term exists, and applyPostParameters
 * sends the term, a timestamp and the section ID as POST values.
 */
package com.fentetor.racemonitor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.Date;
import java.util.HashMap;

public class ResultsSearchFragment extends ResultsFragment {

    private EditText mSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set the URL for loading the results
        this.mUrl = SettingsUtils.getAPIHost() + "/v2/Results/SearchResults";

        // override the layout to use for the fragment
        this.mLayout = R.layout.results_search_fragment;

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // mSearch stays null until this lookup, and getSearchTerm treats null as an empty term, so
        // no request is ready before the view exists.
        mSearch = (EditText)view.findViewById(R.id.search_text);

        mSearch.setOnEditorActionListener(mEditorListener);
        mSearch.addTextChangedListener(mTextWatcher);

        return view;
    }

    /**
     * The listener for the search text box.
     */
    private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter only hides the keyboard, because the text watcher has already started the
            // load. Other actions, including ones with a null event, return false and fall through
            // to default handling.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager in = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(mSearch.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                return true;
            }

            return false;
        }
    };

    // listens for when the search text changes
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Both branches cancel first. An empty box clears the list instead of loading, since
            // isReadyForRequest would refuse an empty term anyway.
            if (s.toString().equals("")) {
                cancelRequest();

                // remove the displayed data
                mRaces = null;

                // With mRaces set to null, this tells the adapter to redraw the now empty list.
                mResultsAdapter.notifyDataSetChanged();
            } else {
                cancelRequest();

                // reload the data with the new search term
                loadData();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };

    /**
     * Determines whether or not the fragment is ready to load data. For search,
     * we need something in the search box.
     */
    @Override
    protected boolean isReadyForRequest() {
        return !getSearchTerm().equals("");
    }

    /**
     * Retrieves the search term.
     */
    private String getSearchTerm() {
        if (mSearch == null) {
            return "";
        }

        return mSearch.getText().toString();
    }

    @Override
    protected void applyPostParameters() {
        HashMap<String, String> values = new HashMap();
        values.put("searchTerm", getSearchTerm());
        // "c" holds the current time in milliseconds, so every request body differs from the one
        // before.
        values.put("c", String.valueOf((new Date()).getTime()));
        values.put("appSectionID", super.getAppSectionID());

        mResultsRequest.setPostValues(values);
    }
}
