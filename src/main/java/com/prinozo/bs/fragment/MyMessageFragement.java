/*
 * Lists the locally stored messages. On a tap it marks the message read, cancels its notification
 * and opens the merchant or product the message points to. getMyMsgList decodes every row with
 * content_type "2" from its content_value JSON into messagesList and builds a fresh adapter on
 * that list. It runs when the view is created, and again from notifyDataChanged while the fragment
 * is resumed. The tap handler changes the Message object held in messagesList, writes it back to
 * the database as JSON, and redraws through the same adapter.
 */
package com.prinozo.bs.fragment;

import android.app.NotificationManager;
import android.content.Context;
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
import com.prinozo.bs.activity.MerchantDetailActivity;
import com.prinozo.bs.activity.ProduceDetailActivity;
import com.prinozo.bs.adapter.MyMsgListAdapter;
import com.prinozo.bs.bean.Message;
import com.prinozo.bs.db.DBHandler;
import com.prinozo.bs.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMessageFragement extends Fragment{
	/**
	 * Single shared instance from getInstance; the same fragment object is reused each time the
	 * screen opens.
	 */
	private static MyMessageFragement instance = null;
	
	private Button topbar_btn_back = null;
	private TextView title_text = null;
	
	private ListView msg_list = null;
	/**
	 * Backs both the adapter and the click listener, so list positions index straight into it. It
	 * is replaced whole on every reload.
	 */
	private ArrayList<Message> messagesList = null;
	private MyMsgListAdapter myMsgListAdapter = null;
	
	private boolean isshow = false;
	
	private LinearLayout no_data_layout = null;
	private TextView hava_no_data = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static MyMessageFragement getInstance(){
		if(instance == null){
			instance = new MyMessageFragement();
		}
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the order-list layout; its order_list view holds the messages here.
		View view = inflater.inflate(R.layout.frm_myorder, null);
		
		title_text = (TextView) view.findViewById(R.id.title_text);
		topbar_btn_back = (Button) view.findViewById(R.id.topbar_btn_back);
		msg_list = (ListView) view.findViewById(R.id.order_list);
		
		title_text.setText(R.string.my_message);
		no_data_layout = (LinearLayout) view.findViewById(R.id.no_data_layout);
		hava_no_data = (TextView) view.findViewById(R.id.hava_no_data);
		hava_no_data.setText(R.string.you_have_no_message);
		topbar_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();			
			}
		});
		
		// The listener reads messagesList only when an item is tapped, so attaching it before the
		// first load is fine.
		msg_list.setOnItemClickListener(new MsgOnItemClickListener());
		getMyMsgList();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isshow = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isshow = false;
	}
	
	/**
	 * Called from outside when messages change; it does nothing between onPause and onResume.
	 */
	public void notifyDataChanged(){
		if(isshow){
			getMyMsgList();
		}
	}
	
	private void getMyMsgList(){
		// A new list and a new adapter are built on every load, so a reload never mixes with items
		// the old adapter held.
		messagesList = new ArrayList<Message>();
		DBHandler dbHandler = new DBHandler(getActivity());
		ArrayList<HashMap<String, String>> messages = dbHandler.queryMessage("content_type=?", new String[]{"2"});
		for(int i = 0; i < messages.size(); i++){
			Message message = GsonUtils.fromJson(messages.get(i).get("content_value"), Message.class);
			messagesList.add(message);
		}
		myMsgListAdapter = new MyMsgListAdapter(getActivity(), messagesList);
		msg_list.setAdapter(myMsgListAdapter);
		
		// GONE is set explicitly because the same view may have shown the empty state on an
		// earlier load.
		if(messagesList.size() > 0){
			no_data_layout.setVisibility(View.GONE);
		}
		else{
			no_data_layout.setVisibility(View.VISIBLE);
		}
		
	}
	
	private class MsgOnItemClickListener implements AdapterView.OnItemClickListener {
		 
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	
        	Message message = messagesList.get(position);
        	message.setIsread(true);
        	DBHandler dbHandler = new DBHandler(getActivity());
        	dbHandler.updateMessage(message.getMessageid(), GsonUtils.toJson(message));
        	NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        	// The notification is cancelled by the message id parsed as a long and cast to int. A
        	// message id that is not a number makes parseLong throw NumberFormatException.
        	mNotificationManager.cancel((int) Long.parseLong(message.getMessageid()));
    			
    		// The changed object is the one in messagesList, so the read state shows without
    		// reloading from the database.
    		myMsgListAdapter.notifyDataSetChanged();
                       
            // Type "0" passes the id as a String extra and type "1" passes it as an Integer
            // productId. Any other type only marks the message read and cancels its notification.
            if("0".equals(message.getType())){
            	Intent merchantintent = new Intent(getActivity(), MerchantDetailActivity.class);
            	merchantintent.putExtra("varBusinessEnterId", message.getId());
            	startActivity(merchantintent);
            }
            else if("1".equals(message.getType())){
            	Intent produceintent = new Intent(getActivity(), ProduceDetailActivity.class);
            	produceintent.putExtra("productId", Integer.valueOf(message.getId()));
            	startActivity(produceintent);
            }
        }
	}
	
}
