/*
 * A search entry screen with a list of earlier search words kept through DBHandler. A search
 * starts from the keyboard's search action, the cancel text view, or a tap on a history row. A
 * typed word that is not blank is saved to history first, then SearchActivity opens with a
 * SearchKeyWordsRequest holding the text. The history list is reloaded from the database on each
 * resume, so words added before a search show up on return. Clearing history empties the in-memory
 * list the adapter shares, then the database.
 */
package com.prinozo.bs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.SearchKeyWordsRequest;
import com.prinozo.bs.bean.SearchRequest;
import com.prinozo.bs.db.DBHandler;
import com.prinozo.bs.util.Toast;

import java.util.ArrayList;

public class SearchWithHistoryActivity extends BaseActivity implements View.OnClickListener {
    private DBHandler dbHandler;
    private EditText edtSearch = null;
    private ListView listHistory = null;
    private HistorySearchAdapter adapter = null;
    private ImageView btnClearEdit = null;
    private Button btnDeleteAllHistory = null;
    private TextView tvSearchCancel = null;
    /**
     * The adapter holds this same list object, so clearing it here also empties the adapter's
     * data.
     */
    private ArrayList<String> arrHistory = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_with_history);
        edtSearch = (EditText) findViewById(R.id.activity_search_history_edit);
        listHistory = (ListView) findViewById(R.id.activity_search_history_list);
        btnClearEdit = (ImageView) findViewById(R.id.activity_search_delete_history);
        btnDeleteAllHistory = (Button) findViewById(R.id.activity_search_delete_all_history);
        tvSearchCancel = (TextView) findViewById(R.id.activity_search_history_cancel);
        tvSearchCancel.setOnClickListener(this);
        btnClearEdit.setOnClickListener(this);
        btnDeleteAllHistory.setOnClickListener(this);
        dbHandler = new DBHandler(this);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; other editor actions fall through to the
                // return below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    SearchKeyWordsRequest request = new SearchKeyWordsRequest();
                    Editable editable = edtSearch.getText();
                    String keyWords = editable.toString();
                    // A keyword of only spaces fails the trim check and shows a toast; a valid
                    // keyword is stored and sent as typed, without trimming.
                    if (keyWords != null && keyWords.trim().length() > 0) {
                        request.setArg1(keyWords);
                        dbHandler.addHistory(keyWords);
                        toSearch(request);
                    } else {
                        Toast.shortToast(getApplicationContext(), "请认真输入搜索内容");

                    }

                }
                // Returning false leaves the action unconsumed, even after a search has started.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, replacing the adapter and the click listener each time.
        arrHistory = dbHandler.getAllHistory();
        adapter = new HistorySearchAdapter(SearchWithHistoryActivity.this, arrHistory);
        listHistory.setAdapter(adapter);
        listHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// A tap on a history row searches right away and does not add the word to history
            	// again.
            	String keyWord = arrHistory.get(position);
            	edtSearch.setText(keyWord);
            	SearchKeyWordsRequest request = new SearchKeyWordsRequest();
            	request.setArg1(keyWord);
            	toSearch(request);
            }

        });
    }

    private void toSearch(SearchRequest searchRequest) {
        Intent intent = new Intent(this, SearchActivity.class);
        // Passed under the key that SearchActivity reads back with getSerializableExtra.
        intent.putExtra(SearchActivity.INTENT_DATA, searchRequest);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_alpha_out);
    }

    /**
     * Each row shows one history word; the row's icon copies that word into the search box for
     * editing instead of searching.
     */
    public class HistorySearchAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> searchHistory;

        public HistorySearchAdapter(Context context, ArrayList<String> searchHistory) {
            this.context = context;
            this.searchHistory = searchHistory;
        }

        @Override
        public int getCount() {
            return searchHistory.size();
        }

        @Override
        public Object getItem(int position) {
            return searchHistory.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when none is recycled; the text and listener are set on every
            // call, so a reused row shows and acts on its new position.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.adapter_search_history, null);
            }
            TextView txtHistory = (TextView) convertView.findViewById(R.id.adapter_search_history_txt);
            ImageView imgEdit = (ImageView) convertView.findViewById(R.id.adapter_search_history_search);
            txtHistory.setText(searchHistory.get(position));
            imgEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	String keyWord = searchHistory.get(position);
                    edtSearch.setText(keyWord);
                    // The cursor goes to the end of the copied word, and then the keyboard is
                    // shown so typing can go on.
                    edtSearch.setSelection(keyWord.length());
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.setInputMethod(edtSearch.getWindowToken(), null);
                    im.showSoftInput(edtSearch, 0);
                }
            });
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cancel view runs the same search as the keyboard action, including the save to
            // history.
            case R.id.activity_search_history_cancel:
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                SearchKeyWordsRequest request = new SearchKeyWordsRequest();
                Editable editable = edtSearch.getText();
                String keyWords = editable.toString();

                if (keyWords != null && keyWords.trim().length() > 0) {
                    request.setArg1(keyWords);
                    dbHandler.addHistory(keyWords);
                    toSearch(request);
                } else {
                    Toast.shortToast(SearchWithHistoryActivity.this, "请认真输入搜索内容");
                }

                break;

            case R.id.activity_search_delete_history:
                // Clears only the text box; the history is untouched.
                edtSearch.setText("");
                break;

            case R.id.activity_search_delete_all_history:
                // The list is cleared and redrawn before the database delete, so the screen
                // empties before the table does.
                arrHistory.clear();
                adapter.notifyDataSetChanged();
                dbHandler.deleteHistory();

                break;

            default:
                break;
        }
    }

}
