/*
 * Shows the stored user profile and lets the user edit it. onCreate loads UserInfo from
 * UserInfoStore, and initView fills the views in read-only mode; one listener handles every tap.
 * The commit button first switches to edit mode. Pressed again, it checks the photo, name, address
 * and phone, copies the form into userInfo and sends it through ActionImpl.updateUserInfo. The
 * photo and address come back through onActivityResult from picker screens, and sex and birthday
 * come from managed dialogs. Only a 4002 reply saves userInfo to the store and returns the screen
 * to read-only mode.
 */
package com.prinozo.bs.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.UserInfo;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.BitmapUtils;
import com.prinozo.bs.util.DevUtils;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;

import java.util.ArrayList;
import java.util.Date;

//我的资料页面
public class MyDetailInfoActivity extends BaseActivity {

	private ImageView photo_image = null;
	private UserInfo userInfo = null;

	private LinearLayout address_layout = null;
	private LinearLayout photo_layout = null;
	private ImageLoader imageloader = null;

	/**
	 * The key under which the image picker is told to return its paths; onActivityResult reads the
	 * list back under the same key.
	 */
	private static final String INTENT_DATA_KEY = "MyDetailInfoActivity_localimgs";
	/**
	 * Request code for the image picker; the address screen uses the literal 100 instead.
	 */
	private static final int INTENT_REQUEST_CODE = 99;
	private static final int Choose_Sex_Dialog = 1;

	/**
	 * False means read-only. The commit button turns it on, and only a successful update (rc4002)
	 * turns it off again.
	 */
	private boolean editEnable;
	private LinearLayout sex_layout = null;
	private LinearLayout birthday_layout = null;
	
	private EditText name_text;
	private TextView address_text;
	private EditText phone_text;
	private EditText email_text;
	private TextView sex_text;
	private TextView birthday_text;
	private EditText qq_text;
	private EditText wx_text;

	private Button tobar_back;
	private Button tobar_edit;

	/**
	 * Paths chosen in the picker; only the first is used. It is passed back to the picker as
	 * already-picked data, and it may become null if the picker result lacks the key.
	 */
	private ArrayList<String> mPickedImagePath = new ArrayList<String>();

	private static final int Birthday_Date_Dialog = 2;
	private DatePickerDialog datedialog = null;

	private TextView activity_detail_title_text;

	/**
	 * Month is zero-based, as in java.util.Date and DatePickerDialog, so these defaults mean
	 * 1981-01-01 when the user has no stored birthday.
	 */
	private int Month = 0;
	private int Year = 1981;
	private int Day = 1;
	
	/**
	 * These *_null views are visible only in edit mode; switchEditEnable toggles them.
	 */
	private TextView photo_null;
	private TextView name_null;
	private TextView address_null;
	private TextView phone_null;
	private TextView sex_null;
	private TextView birthday_null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_edit_detail);

		// The cast requires the application object to be a BSApplication.
		imageloader = ((BSApplication) getApplicationContext())
				.getImageLoader();
		editEnable = false;
		userInfo = UserInfoStore.getUserInfo(this);
		initView();
		BtnonClickListener btnonClickListener = new BtnonClickListener();
		tobar_back.setOnClickListener(btnonClickListener);
		tobar_edit.setOnClickListener(btnonClickListener);
		address_layout.setOnClickListener(btnonClickListener);
		photo_layout.setOnClickListener(btnonClickListener);
		sex_layout.setOnClickListener(btnonClickListener);
		birthday_layout.setOnClickListener(btnonClickListener);
	}

	private void initView() {
		
		photo_null = (TextView)findViewById(R.id.photo_null);
		name_null = (TextView)findViewById(R.id.name_null);
		address_null = (TextView)findViewById(R.id.address_null);
		phone_null = (TextView)findViewById(R.id.phone_null);
		sex_null = (TextView)findViewById(R.id.sex_null);
		birthday_null = (TextView)findViewById(R.id.birthday_null);
		
		
		activity_detail_title_text = (TextView) findViewById(R.id.activity_detail_title_text);
		name_text = (EditText) findViewById(R.id.name_text);
		address_text = (TextView) findViewById(R.id.address_text);
		phone_text = (EditText) findViewById(R.id.phone_text);
		email_text = (EditText) findViewById(R.id.email_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		birthday_text = (TextView) findViewById(R.id.birthday_text);
		qq_text = (EditText) findViewById(R.id.qq_text);
		wx_text = (EditText) findViewById(R.id.wx_text);
		
		tobar_back = (Button) findViewById(R.id.activity_detail_topbar_btn_back);
		tobar_edit = (Button) findViewById(R.id.topbar_btn_commit);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);
		photo_layout = (LinearLayout) findViewById(R.id.photo_layout);
		photo_image = (ImageView) findViewById(R.id.photo_image);
		sex_layout = (LinearLayout) findViewById(R.id.sex_layout);
		birthday_layout = (LinearLayout) findViewById(R.id.birthday_layout);
		
		// Runs before the values are filled, so the screen always opens read-only.
		switchEditEnable(editEnable);
		

		imageloader.load(userInfo.getUserThumb(), photo_image);
		name_text.setText(userInfo.getUserName());
		address_text.setText(userInfo.getUserAddress());
		phone_text.setText(userInfo.getUserPhone());
		email_text.setText(userInfo.getUserEmail());
		// Sex code 0 shows female and any other value shows male; commit writes back 1 for male
		// and 0 otherwise.
		if (userInfo.getUserSex() == 0) {
			sex_text.setText(R.string.female);
		} else {
			sex_text.setText(R.string.male);
		}

		// The deprecated Date getters count years from 1900 and months from 0, so "1990-05-20"
		// gives Year 1990, Month 4, Day 20.
		if (userInfo.getUserBirthday() != null
				&& !userInfo.getUserBirthday().equals("")) {
			Date date = AppUtils.FormatString(userInfo.getUserBirthday(),
					"yyyy-MM-dd");

			Year = date.getYear() + 1900;
			Month = date.getMonth();
			Day = date.getDate();
		}
		// Runs even without a stored birthday, so the 1981-01-01 default is displayed.
		setBrithdayText();
		qq_text.setText(userInfo.getUserQQ());
		wx_text.setText(userInfo.getUserWeixin());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case INTENT_REQUEST_CODE:
			// A null intent throws before the assignment and leaves the previous list; the
			// exception is printed and the photo stays as it was.
			try {
				mPickedImagePath = intent
						.getStringArrayListExtra(INTENT_DATA_KEY);
				if (mPickedImagePath != null && mPickedImagePath.size() > 0) {
					// Shows a square preview sized to one grid cell; the file path is uploaded
					// only on commit.
					photo_image.setImageBitmap(BitmapUtils
							.resizeBitmapByFileName(mPickedImagePath.get(0),
									getGridWidth(this), getGridWidth(this)));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 100:
			if (resultCode == RESULT_OK) {
				// AddressLocationActivity returns the chosen address under "address", and only a
				// RESULT_OK result is applied.
				address_text.setText(intent.getStringExtra("address"));
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Integer maths on the screen width in dp. For example, 360 dp gives (360 - 15) / 4 = 86 dp,
	 * which is then converted to pixels.
	 */
	public static int getGridWidth(Context content) {
		int width = DevUtils.getSCREEN_WIDTH_DP(content);
		int perWidthDip = (width - 15) / 4;
		int perWidthPix = DevUtils.dip2Pix(content, perWidthDip);
		return perWidthPix;
	}
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built by onCreateDialog only on their first showDialog call and
		// reused afterwards, so the initial selection reflects userInfo at that first call.
		switch (id) {
		case Choose_Sex_Dialog:
			// In sex_array, index 0 is male and 1 is female (see the listener), so stored sex 0
			// (female) preselects index 1.
			int select = 0;
			if (userInfo.getUserSex() == 0) {
				select = 1;
			} else {
				select = 0;
			}

			return new AlertDialog.Builder(MyDetailInfoActivity.this)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setTitle(R.string.sex)
					.setSingleChoiceItems(R.array.sex_array, select,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									switch (whichButton) {
									case 0:
										// Only the label changes here; userInfo is updated from
										// this text on commit.
										sex_text.setText(R.string.male);
										break;

									case 1:
										sex_text.setText(R.string.female);
										break;
									}
									dialog.dismiss();
								}
							}).create();
		case Birthday_Date_Dialog:

			// Seeded with the current Year, Month and Day. Because the dialog is reused, later
			// openings keep the picker's own state.
			datedialog = new DatePickerDialog(MyDetailInfoActivity.this,
					new OnDateSetListener(), Year, Month, Day);
			return datedialog;

		}
		return null;
	}

	private class OnDateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// The picked date replaces the fields and is re-rendered; userInfo takes it from the
			// label on commit.
			Year = year;
			Month = monthOfYear;
			Day = dayOfMonth;
			setBrithdayText();
			datedialog.dismiss();
		}
	}

	private void setBrithdayText() {

		// The deprecated constructor takes the year minus 1900 and a zero-based month, so 1981, 0,
		// 1 formats as "1981-01-01".
		Date date = new Date(Year - 1900, Month, Day);
		String birthDate = DateFormat.format("yyyy-MM-dd", date).toString();
		birthday_text.setText(birthDate);

	}

	/**
	 * Only the five EditTexts are disabled. The address, sex, birthday and photo rows stay
	 * clickable and are gated by editEnable in the listener instead.
	 */
	private void switchEditEnable(boolean enable) {

		name_text.setEnabled(enable);
		phone_text.setEnabled(enable);
		email_text.setEnabled(enable);
		qq_text.setEnabled(enable);
		wx_text.setEnabled(enable);
		if (enable) {
			activity_detail_title_text
					.setText(getString(R.string.me_edit_detail));
			tobar_edit.setBackgroundResource(R.drawable.data_commit_nor);
			tobar_edit.setText(R.string.submit);
			photo_null.setVisibility(View.VISIBLE);
			name_null.setVisibility(View.VISIBLE);
			address_null.setVisibility(View.VISIBLE);
			phone_null.setVisibility(View.VISIBLE);
			sex_null.setVisibility(View.VISIBLE);
			birthday_null.setVisibility(View.VISIBLE);
		} else {
			activity_detail_title_text.setText(getString(R.string.me_detail));
			tobar_edit.setBackgroundResource(R.drawable.btn_edit);
			tobar_edit.setText(R.string.edit);
			photo_null.setVisibility(View.INVISIBLE);
			name_null.setVisibility(View.INVISIBLE);
			address_null.setVisibility(View.INVISIBLE);
			phone_null.setVisibility(View.INVISIBLE);
			sex_null.setVisibility(View.INVISIBLE);
			birthday_null.setVisibility(View.INVISIBLE);
		}
	}

	private class BtnonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.activity_detail_topbar_btn_back:
				finish();
				break;

			case R.id.topbar_btn_commit:

				// Checks run in order (photo, an existing thumb or a newly picked image, then
				// name, address and phone), and the first failure shows its toast and stops.
				// Email, qq_text and wx_text may be empty.
				if (editEnable) {

					if ((userInfo.getUserThumb() != null && (!userInfo
							.getUserThumb().equals("")))
							|| (mPickedImagePath != null && mPickedImagePath
									.size() > 0)) {
						if (!name_text.getText()
								.toString()
								.equals("")) {
							if (!address_text.getText()
									.toString()
									.equals("")) {
								if (!phone_text.getText()
										.toString()
										.equals("")) {
									
									// The flag is true only for a newly picked image, in which
									// case the thumb is replaced by the local file path.
									boolean needupdatephoto = false;
									if (mPickedImagePath != null
											&& mPickedImagePath.size() > 0) {
										userInfo
												.setUserThumb(mPickedImagePath
														.get(0));
										needupdatephoto = true;
									}

									userInfo.setUserName(name_text.getText()
											.toString());
									userInfo.setUserAddress(address_text
											.getText().toString());
									userInfo.setUserPhone(phone_text.getText()
											.toString());
									userInfo.setUserEmail(email_text.getText()
											.toString());

									// Sex is read back from the label, so any text other than the
									// male string saves as 0.
									if (getString(R.string.male).equals(
											sex_text.getText().toString())) {
										userInfo.setUserSex(1);
									} else {
										userInfo.setUserSex(0);
									}
									// The birthday is stored as the displayed yyyy-MM-dd string,
									// the same format initView parses.
									userInfo.setUserBirthday(birthday_text
											.getText().toString());
									userInfo.setUserQQ(qq_text.getText()
											.toString());
									userInfo.setUserWeixin(wx_text.getText()
											.toString());

									// userInfo is changed before the server replies, so after a
									// failure the in-memory object keeps the edits while the store
									// does not.
									Action action = ActionImpl
											.newInstance(MyDetailInfoActivity.this);

									action.updateUserInfo(
											userInfo,
											needupdatephoto,
											new UpdateUserInfoActionCallback(
													MyDetailInfoActivity.this));
								} else {
									Toast.shortToast(MyDetailInfoActivity.this,
											getString(R.string.need_phone));
								}
							} else {
								Toast.shortToast(MyDetailInfoActivity.this,
										getString(R.string.need_address));
							}
						} else {
							Toast.shortToast(MyDetailInfoActivity.this,
									getString(R.string.need_name));
						}
					} else {
						Toast.shortToast(MyDetailInfoActivity.this,
								getString(R.string.need_photo));
					}

				} else {
					// Outside edit mode the button only unlocks editing; nothing is sent.
					editEnable = !editEnable;
					switchEditEnable(editEnable);
				}
				break;

			case R.id.photo_layout:
				if (editEnable) {

					Intent intent = new Intent(MyDetailInfoActivity.this,
							NewImagePickActivity.class);

					intent.putExtra(
							"ImagePickActivity_KEY_MAX_FILE_COUNT", 1); // 限定可以挑选的图片数量1个
					intent.putStringArrayListExtra(
							"ImagePickActivity_KEY_EXTERNAL_PICKED_DATA",
							mPickedImagePath); // 传递已经挑选的图片数据过去
					intent.putExtra(
							"ImagePickActivity_KEY_EXTERNAL_RESULT_DATA",
							INTENT_DATA_KEY); // 设置挑选后数据传递的key
					intent.putExtra(
							"ImagePickActivity_KEY_EXTERNAL_RESULT_CODE",
							INTENT_REQUEST_CODE); // 设置requestcode
					// The result returns to onActivityResult under INTENT_REQUEST_CODE.
					startActivityForResult(intent, INTENT_REQUEST_CODE);
					overridePendingTransition(R.anim.activity_slide_in_bottom,
							R.anim.activity_alpha_out);

				}
				break;

			case R.id.address_layout:
				if (editEnable) {
					// The current address is sent so the location screen can start from it.
					Intent intent = new Intent(MyDetailInfoActivity.this,
							AddressLocationActivity.class);
					intent.putExtra("address", address_text.getText()
							.toString());
					// This request code matches case 100 in onActivityResult.
					startActivityForResult(intent, 100);
				}
				break;
			case R.id.sex_layout:
				if (editEnable) {
					showDialog(Choose_Sex_Dialog);
				}
				break;

			case R.id.birthday_layout:
				if (editEnable) {
					showDialog(Birthday_Date_Dialog);
				}
			}
		}
	}

	private class UpdateUserInfoActionCallback extends
			ResultHandler.DefaultResultHandlerCallback {

		public UpdateUserInfoActionCallback(Context context) {
			super(context);
		}

		@Override
		public void rc4002(RequestEntity requestEntity, Result result) {
			super.rc4002(requestEntity, result);

			Toast.shortToast(MyDetailInfoActivity.this,
					getString(R.string.modify_success));
			// The profile is persisted only here, after success, and the screen then returns to
			// read-only mode.
			UserInfoStore.setUserInfo(MyDetailInfoActivity.this, userInfo);
			editEnable = !editEnable;
			switchEditEnable(editEnable);
		}

		@Override
		public void rc4003(RequestEntity requestEntity, Result result) {
			super.rc4003(requestEntity, result);
			// On 4003 or 999 the screen stays in edit mode, so the user can correct the form and
			// submit again.
			Toast.shortToast(MyDetailInfoActivity.this,
					getString(R.string.modify_fail));
		}

		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			Toast.shortToast(MyDetailInfoActivity.this,
					getString(R.string.modify_fail));
		}
	}
}
