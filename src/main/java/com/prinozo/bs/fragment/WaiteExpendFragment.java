/*
 * Lists pending-expense orders that the caller supplies through setWaiteexpendList; the fragment
 * loads none itself. It reuses the my-order layout with its own title and empty-list text.
 * initList runs on every view creation, so the list must be set before the view is created. A null
 * or empty list shows the no-data layout instead of an adapter.
 */
package com.prinozo.bs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.adapter.WaiteExpendListAdapter;
import com.prinozo.bs.bean.OrderDetail;

import java.util.List;

public class WaiteExpendFragment extends Fragment {
	/**
	 * Cached fragment returned by getInstance; created on the first call and reused afterwards.
	 */
	private static WaiteExpendFragment instance = null;
	
	private List<OrderDetail> waiteexpendList = null;
	
	private Button topbar_btn_back = null;
	
	private TextView title_text = null;
	
	private ListView order_list = null;
	
	private LinearLayout no_data_layout = null;
	
	private TextView hava_no_data = null;

	public static WaiteExpendFragment getInstance() {
		if (instance == null) {
			instance = new WaiteExpendFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frm_myorder, null);
		title_text = (TextView) view.findViewById(R.id.title_text);
		topbar_btn_back = (Button) view.findViewById(R.id.topbar_btn_back);
		order_list = (ListView) view.findViewById(R.id.order_list);
		no_data_layout = (LinearLayout) view.findViewById(R.id.no_data_layout);
		hava_no_data = (TextView) view.findViewById(R.id.hava_no_data);
		hava_no_data.setText(R.string.hava_no_waite_expend_info);
		title_text.setText(R.string.wait_expense);
		
		
		topbar_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		initList();
		
		return view;
	}
	
	/**
	 * Binds a WaiteExpendListAdapter only for a non-empty list; otherwise the no-data layout is
	 * made visible.
	 */
	private void initList(){
		if(waiteexpendList != null&&waiteexpendList.size()>0){
			WaiteExpendListAdapter waiteExpendListAdapter = new WaiteExpendListAdapter(getActivity(),waiteexpendList);
			order_list.setAdapter(waiteExpendListAdapter);
		}else{
			no_data_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the list as given without copying it. It takes effect at the next onCreateView, not
	 * on a view already shown.
	 */
	public void setWaiteexpendList(List<OrderDetail> waiteexpendList) {
		this.waiteexpendList = waiteexpendList;
	}
	
}
