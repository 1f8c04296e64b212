/*
 * Shows the results of one search. It reads a SearchRequest from its intent, puts the search text
 * in the title and places a SearchResultFragment that gets the same request as an argument. The
 * fragment reports back through the two listener methods. These open the merchant details for a
 * tapped result, or the edit screen when nothing was found. Closing, by the top-bar button or the
 * back key, plays a fade-and-slide-out transition.
 */
package com.prinozo.bs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.SearchRequest;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.fragment.SearchResultFragment;
import com.prinozo.bs.util.Toast;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
        SearchResultFragment.OnSearchResultClickListener {

    public static final String INTENT_DATA = "SearchResultActivity_intent_data";

    private Button mBackButton = null;
    private TextView mSearchKeyTextView = null;
    /**
     * Read from the intent; null when the extra is missing.
     */
    private SearchRequest mSearchRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchresult);
        initialViews();
        initalParams();
    }

    private void initialViews() {
        mBackButton = (Button) findViewById(R.id.activity_searchresult_topbar_btn_back);
        mSearchKeyTextView = (TextView) findViewById(R.id.activity_searchresult_title_text);

        mBackButton.setOnClickListener(this);
    }

    private void initalParams() {
        mSearchRequest = (SearchRequest) getIntent().getSerializableExtra(INTENT_DATA);
        // Without a request only a toast is shown and no fragment is added, so the screen stays
        // empty apart from the top bar.
        if (mSearchRequest == null) {
            Toast.shortToast(SearchActivity.this, "无效的搜索");
        } else {
            mSearchKeyTextView.setText(mSearchRequest.getArg1());

            addSearchResultFragment(mSearchRequest);
        }
    }

    private void addSearchResultFragment(SearchRequest searchRequest) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SearchResultFragment searchResultFragment = new SearchResultFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("SearchResultFragment_bundle_data", searchRequest);
        // The request reaches the fragment through its arguments Bundle.
        searchResultFragment.setArguments(bundle);

        // replace removes any fragment already in the container before adding this one.
        fragmentTransaction.replace(R.id.activity_searchresult_fragment_container, searchResultFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_searchresult_topbar_btn_back:
                back();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void back() {
        finish();
        // Called right after finish to set the closing animation.
        overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_slide_out_right);
    }

    @Override
    public void onSearchResultClicked(SearchResultResponse searchResult) {
        Intent intent = new Intent(this, MerchantDetailActivity.class);
        // Only the id of the tapped result is passed on to the detail screen.
        intent.putExtra("varBusinessEnterId", searchResult.getVarBussinessEnterId());
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }

    @Override
    public void onSearchNoResultToEditClicked(SearchRequest request) {
        toEditActivity();
    }

    private void toEditActivity() {
        Intent intent = new Intent(this, EditActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_alpha_out);
    }

}
