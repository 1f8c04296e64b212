/*
 * Shows an order form for one merchant and submits a booking. onCreate wires the views and asks
 * the Action layer for the merchant's order fields, using the varBusinessEnterId intent extra and
 * the stored user. GetMerchantOrderFieldsActionCallback passes the reply to fillContent, which
 * fills the user, product, extra-field and merchant sections. The product list, the selected
 * product index and the count field together drive the total price, which is recomputed when a
 * product is chosen and on every count edit. The commit button checks the count and the required
 * extra fields, then calls BusinessesBook, whose callback closes the screen on rc4000.
 */
package com.prinozo.bs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.BusinessExtField;
import com.prinozo.bs.bean.MerchantOrderField;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.ShortMerchantInfo;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.bean.UpBusinessExtField;
import com.prinozo.bs.bean.UserInfo;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.GsonUtils;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;

import java.util.List;

public class OrderActivity extends BaseActivity {

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int Choose_Produce_Dialog = 1;

	private LayoutInflater inflater = null;

	/**
	 * Null until the fields request succeeds; while it is null, the commit click and the
	 * product-row click do nothing.
	 */
	private MerchantOrderField merchantOrderField = null;

	/**
	 * Products offered by the merchant; it may stay null or empty, and every use checks that
	 * before indexing it with select_produce.
	 */
	private List<ShortProduceInfo> produceslist = null;

	private String varBusinessEnterId = null;

	/**
	 * Locally stored user, whose ID is sent with both the fields request and the booking;
	 * initUserInfo shows a different UserInfo taken from the server reply.
	 */
	private UserInfo userinfo = null;

	private Button activity_detail_topbar_btn_back = null;
	private Button activity_detail_topbar_btn_commit = null;

	private TextView produce_name_text = null;
	private EditText order_count_edit_text = null;
	private TextView total_price_text = null;

	private LinearLayout produce_name_layout = null;
	private LinearLayout extfields_layout = null;

	/**
	 * Index into produceslist of the chosen product; it starts at 0 to match the product
	 * initProduce shows first, and only the choice dialog changes it.
	 */
	private int select_produce = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);

		setContentView(R.layout.act_order);

		activity_detail_topbar_btn_back = (Button) this.findViewById(R.id.activity_detail_topbar_btn_back);
		activity_detail_topbar_btn_commit = (Button) this.findViewById(R.id.activity_detail_topbar_btn_commit);

		produce_name_text = (TextView) this.findViewById(R.id.produce_name_text);
		order_count_edit_text = (EditText) this.findViewById(R.id.order_count_edit_text);
		total_price_text = (TextView) this.findViewById(R.id.total_price_text);

		produce_name_layout = (LinearLayout) this.findViewById(R.id.produce_name_layout);
		extfields_layout = (LinearLayout) this.findViewById(R.id.extfields_layout);

		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		activity_detail_topbar_btn_back.setOnClickListener(btnOnClickListener);
		activity_detail_topbar_btn_commit.setOnClickListener(btnOnClickListener);
		produce_name_layout.setOnClickListener(btnOnClickListener);

		// Puts the cursor after any preset count text. The watcher is added afterwards and the
		// request is started last, so the watcher's product-list check covers edits made before
		// the data arrives.
		order_count_edit_text.setSelection(order_count_edit_text.getText().length());
		order_count_edit_text.addTextChangedListener(new CountNumberEditTextWatcher());

		getMerchantOrderFields();
	}

	/**
	 * Reads the merchant id from the launching intent and starts the asynchronous fields request;
	 * the result comes back through GetMerchantOrderFieldsActionCallback, not as a return value.
	 */
	private void getMerchantOrderFields() {
		varBusinessEnterId = getIntent().getStringExtra("varBusinessEnterId");
		userinfo = UserInfoStore.getUserInfo(OrderActivity.this);
		Action action = ActionImpl.newInstance(this);
		action.getMerchantOrderFields(varBusinessEnterId, userinfo.getUserId(),
				new GetMerchantOrderFieldsActionCallback(this));
	}

	private void fillContent(MerchantOrderField merchantOrderField) {
		// Stored first so the click handlers can tell that the data has loaded.
		this.merchantOrderField = merchantOrderField;
		initUserInfo(merchantOrderField);
		initProduce(merchantOrderField);
		initExtFields(merchantOrderField);
		initMerchantInfo(merchantOrderField);
	}

	private void initMerchantInfo(MerchantOrderField merchantOrderField) {
		ShortMerchantInfo merchantinfo = merchantOrderField.getBusiness();
		if (merchantinfo != null) {
			TextView merchantNameText = (TextView) this.findViewById(R.id.merchant_name_text);
			merchantNameText.setText(merchantinfo.getVarBusinessName());
			TextView merchantAddressText = (TextView) this.findViewById(R.id.merchant_address_text);
			merchantAddressText.setText(merchantinfo.getVarBusinessAddress());
			TextView merchantPhoneText = (TextView) this.findViewById(R.id.merchant_phone_text);
			merchantPhoneText.setText(merchantinfo.getVarBusinessPhone());
		}
	}

	private void initExtFields(MerchantOrderField merchantOrderField) {
		View view = null;
		List<BusinessExtField> extfiledlist = merchantOrderField.getExtFields();

		// With no extra fields, the layout keeps its visibility from the XML and no rows are
		// added.
		if (extfiledlist != null && extfiledlist.size() > 0) {
			extfields_layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < extfiledlist.size(); i++) {
				view = inflater.inflate(R.layout.merchant_order_field_item, null);
				BusinessExtField extField = extfiledlist.get(i);
				// The first row hides its divider; INVISIBLE rather than GONE keeps the divider's
				// space, so all rows keep the same layout.
				if (i == 0) {
					view.findViewById(R.id.dividing_line).setVisibility(View.INVISIBLE);
				}
				TextView field_text = (TextView) view.findViewById(R.id.field_text);
				field_text.setText(extField.getFieldName());
				// The field definition is stored on the row view so the commit handler can read
				// its ID and required flag back from the same row.
				view.setTag(extField);
				extfields_layout.addView(view);
			}
		}
	}

	private void initProduce(MerchantOrderField merchantOrderField) {
		produceslist = merchantOrderField.getProducts();
		if (produceslist != null && produceslist.size() > 0) {
			setProduceName(produceslist.get(0));
		}
	}

	/**
	 * Total is the count times the given product's price, formatted by AppUtils with the yuan
	 * string appended; for example, count text "3" and price p give formatPriceText(3 * p). An
	 * empty or invalid count is treated as 0.
	 */
	private void setTotalPriceText(ShortProduceInfo produceInfo) {
		total_price_text.setText(AppUtils.formatPriceText(getInt(order_count_edit_text
				.getText().toString())
				* produceInfo.getProductPrice()) + getString(R.string.yuan));
	}

	/**
	 * Parses trimmed decimal text into an int and returns 0 for null, blank, non-numeric or
	 * out-of-range text: " 12 " gives 12, while "abc" and "99999999999" give 0. A sign is
	 * accepted, so "-5" gives -5, which then fails the commit's greater-than-zero check.
	 */
	private int getInt(String number) {
		int n = 0;
		if (number != null) {
			number = number.trim();
			if (!number.equals("")) {
				try {
					n = Integer.valueOf(number);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return n;
	}

	private void initUserInfo(MerchantOrderField merchantOrderField) {
		UserInfo userinfo = merchantOrderField.getUser();
		TextView user_name_text = (TextView) findViewById(R.id.user_name_text);
		user_name_text.setText(userinfo.getUserName());
		TextView phone_number_text = (TextView) findViewById(R.id.phone_number_text);
		phone_number_text.setText(userinfo.getUserPhone());
	}

	/**
	 * Shows the product name and refreshes the total, so the price always matches the product on
	 * screen.
	 */
	private void setProduceName(ShortProduceInfo produceInfo) {
		produce_name_text.setText(produceInfo.getProductName());
		setTotalPriceText(produceInfo);
	}

	/**
	 * The framework calls this the first time showDialog is used with an id. The choice list is
	 * built from the product names in list order, so a tapped position is also an index into
	 * produceslist. Picking an item stores that index, updates the name and total, and closes the
	 * dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Choose_Produce_Dialog:
			String[] produces = new String[produceslist.size()];
			for (int i = 0; i < produceslist.size(); i++) {
				produces[i] = produceslist.get(i).getProductName();
			}
			dialog = new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon)
					.setTitle(R.string.choose_produce)
					.setSingleChoiceItems(produces, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							select_produce = whichButton;
							setProduceName(produceslist.get(select_produce));
							dialog.dismiss();
						}
					}).create();
			break;
		}
		return dialog;
	}

	/**
	 * One listener serves the back button, the commit button and the product row, and tells them
	 * apart by view ID.
	 */
	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_detail_topbar_btn_back:
				OrderActivity.this.finish();
				break;
			case R.id.activity_detail_topbar_btn_commit:
				// A null field set means the load has not succeeded, so the click is ignored.
				if (merchantOrderField != null) {

					if (getInt(order_count_edit_text.getText().toString())>0) {
						View view = null;
						EditText field_edit_text = null;
						BusinessExtField extField = null;
						boolean checkpass=true;
						// Holds one entry per extra-field row, in row order, and is serialized to
						// JSON for the booking call.
						UpBusinessExtField[] upBusinessExtFields = new UpBusinessExtField[extfields_layout
								.getChildCount()];
						for (int i = 0; i < extfields_layout.getChildCount(); i++) {
							view = extfields_layout.getChildAt(i);
							field_edit_text = (EditText) view.findViewById(R.id.field_edit_text);
							extField = (BusinessExtField) view.getTag();
							
							String inputString=field_edit_text.getText().toString();
							// A required field (flag 1) fails only on an exactly empty string, so
							// whitespace passes. The loop stops at the first failure and leaves
							// extField and field_edit_text pointing at that row, which the message
							// and focus below use.
							if (extField.getFieldRequired()==1) {
								if ("".equals(inputString)) {
									checkpass=false;
									break;
								}
							}
							upBusinessExtFields[i] = new UpBusinessExtField(extField.getFieldId(), inputString);
						}

						if (checkpass) {
							// The product ID comes from the current select_produce index, and the
							// count is parsed again from the edit text at submit time.
							if (produceslist != null && produceslist.size() > 0) {
								Action action = ActionImpl.newInstance(OrderActivity.this);
								action.BusinessesBook(userinfo.getUserId(), varBusinessEnterId,
										produceslist.get(select_produce).getProductId(),
										getInt(order_count_edit_text.getText().toString()),
										GsonUtils.toJson(upBusinessExtFields),
										new BusinessesBookActionCallback(OrderActivity.this));

							} else {
								Toast.shortToast(OrderActivity.this, getString(R.string.no_order_produce));
							}
						}else{
							Toast.shortToast(OrderActivity.this, getString(R.string.please_input)+extField.getFieldName());
							field_edit_text.requestFocus();
						}
					} else {
						Toast.shortToast(OrderActivity.this, getString(R.string.order_count_must_larger_one));
						order_count_edit_text.requestFocus();
					}
				}

				break;

			case R.id.produce_name_layout:
				// The chooser opens only when data has loaded and there is at least one product,
				// because the dialog indexes produceslist.
				if (merchantOrderField != null && produceslist != null && produceslist.size() > 0) {
					showDialog(Choose_Produce_Dialog);
				}
				break;

			}
		}
	}

	/**
	 * Turns the fields reply into screen content; each rc method first defers to the default
	 * handler and then adds this screen's own handling.
	 */
	private class GetMerchantOrderFieldsActionCallback extends ResultHandler.DefaultResultHandlerCallback {

		public GetMerchantOrderFieldsActionCallback(Context context) {
			super(context);
		}

		@Override
		public void rc2000(RequestEntity requestEntity, Result result) {
			super.rc2000(requestEntity, result);
			// A null result shows a toast, while a result that parses to null leaves the form
			// empty with no message.
			if (result != null) {
				MerchantOrderField merchantOrderField = result.getResponse(MerchantOrderField.class);
				if (merchantOrderField != null) {
					fillContent(merchantOrderField);
				}
			} else {
				Toast.shortToast(OrderActivity.this, "没有数据");
			}
		}

		@Override
		public void rc2002(RequestEntity requestEntity, Result result) {
			super.rc2002(requestEntity, result);
			Toast.shortToast(OrderActivity.this, "没有数据");
		}

		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			Toast.shortToast(OrderActivity.this, "获取详情失败");
		}
	}

	/**
	 * Only onTextChanged does anything: each edit to the count recomputes the total for the
	 * currently selected product.
	 */
	private class CountNumberEditTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (produceslist != null && produceslist.size() > 0) {
				setTotalPriceText(produceslist.get(select_produce));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Handles the booking result: rc4000 shows a success toast and closes the screen, while
	 * rc4001, rc4006 and rc999 only show a toast and leave the form open.
	 */
	private class BusinessesBookActionCallback extends ResultHandler.DefaultResultHandlerCallback {

		public BusinessesBookActionCallback(Context context) {
			super(context);
		}

		@Override
		public void rc4000(RequestEntity requestEntity, Result result) {
			super.rc4000(requestEntity, result);
			Toast.shortToast(OrderActivity.this, getString(R.string.order_success));
			OrderActivity.this.finish();
		}

		@Override
		public void rc4001(RequestEntity requestEntity, Result result) {
			super.rc4001(requestEntity, result);
			Toast.shortToast(OrderActivity.this, getString(R.string.order_failed));
		}

		@Override
		public void rc4006(RequestEntity requestEntity, Result result) {
			super.rc4006(requestEntity, result);
			Toast.shortToast(OrderActivity.this, "商品已下架");
		}

		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			Toast.shortToast(OrderActivity.this, getString(R.string.order_failed));
		}

	}

}
