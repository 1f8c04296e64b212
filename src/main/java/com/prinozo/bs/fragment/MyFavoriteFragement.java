/*
 * Shows the stored favorites as a list and opens the product detail screen for a tapped entry.
 * Each time the view is built, initList reads the rows whose content_type is "1" from the local
 * database. The click listener decodes the chosen row's "content_value" JSON into a ProduceInfo
 * and passes its product id on. The back button pops the fragment back stack, so this screen
 * expects to have been shown with a back-stack entry.
 */
package com.prinozo.bs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.activity.ProduceDetailActivity;
import com.prinozo.bs.adapter.MyFavoriteListAdapter;
import com.prinozo.bs.bean.ProduceInfo;
import com.prinozo.bs.db.DBHandler;
import com.prinozo.bs.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFavoriteFragement extends Fragment{
	/**
	 * Single shared instance handed out by getInstance; the same fragment object is reused each
	 * time the screen opens, so its fields carry over between visits.
	 */
	private static MyFavoriteFragement instance = null;
	
	/** title */
	private Button topbar_btn_back = null;
	private TextView title_text = null;
	
	private ListView order_list = null;
	private LinearLayout no_data_layout = null;
	private TextView hava_no_data = null;
	
	/**
	 * Rows from the favorite table, each a map of column name to value. The click listener indexes
	 * it by list position, so it must stay the list the adapter was built from.
	 */
	private ArrayList<HashMap<String, String>> favoritelist = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static MyFavoriteFragement getInstance(){
		if(instance == null){
			instance = new MyFavoriteFragement();
		}
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the order-list layout and retitles it for favorites below.
		View view = inflater.inflate(R.layout.frm_myorder, null);
		
		title_text = (TextView) view.findViewById(R.id.title_text);
		topbar_btn_back = (Button) view.findViewById(R.id.topbar_btn_back);
		order_list = (ListView) view.findViewById(R.id.order_list);
		no_data_layout = (LinearLayout) view.findViewById(R.id.no_data_layout);
		hava_no_data = (TextView) view.findViewById(R.id.hava_no_data);
		
		title_text.setText(R.string.collect);
		hava_no_data.setText(R.string.you_have_no_collect);
		topbar_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();			
			}
		});
		
		// Must run after order_list and no_data_layout are looked up, since initList writes to
		// both.
		initList();
		
		order_list.setOnItemClickListener(new ProduceOnItemClickListener());
		
		return view;
	}
	
	private void initList(){
		DBHandler dbHandler = new DBHandler(getActivity());
		favoritelist = dbHandler.queryFavorite("content_type=?", new String[] {"1"});
		// With no rows no adapter is set, so the list stays empty and the no-data layout is shown
		// instead.
		if(favoritelist.size() > 0){
			MyFavoriteListAdapter listadapter = new MyFavoriteListAdapter(getActivity(), favoritelist);
			order_list.setAdapter(listadapter);
		}
		else{
			no_data_layout.setVisibility(View.VISIBLE);
		}
	}
	
	private class ProduceOnItemClickListener implements AdapterView.OnItemClickListener {
		 
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	// The position maps straight into favoritelist because the adapter was built from that
        	// same list.
        	String produceString = favoritelist.get(position).get("content_value");
        	ProduceInfo produceinfo = GsonUtils.fromJson(produceString, ProduceInfo.class);
        	       
            Intent intent = new Intent(getActivity(), ProduceDetailActivity.class);
            intent.putExtra("productId", produceinfo.getProductId());
			startActivity(intent);
        }
	}
	
}
