/*
 * Screen for creating or editing a baby profile. The intent's "type" extra picks the add or edit
 * endpoint, and in edit mode getData prefills the form. Picker dialogs fill the sex, birthday,
 * location and relationship text views. save() reads those views back, validates them and posts
 * them; if a photo was prepared, saveImage uploads it before the screen closes. The photo path
 * runs selectImage, then camera or gallery (request 0 or 1), then startPhotoCrop (request 2), then
 * a background thread that rotates and compresses temp_cropped.jpg, then myHandler, which shows
 * the image and sets havePhoto for save() to read.
 */
package com.cy.mmzl.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.BabyInfo;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.BabyUtils;
import com.cy.mmzl.utils.CityUtils;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.DateViewUtils;
import com.cy.mmzl.utils.Date_U;
import com.cy.mmzl.utils.ImageUtils;
import com.cy.mmzl.utils.RelationshipUtils;
import com.cy.mmzl.view.MotherDialog;
import com.cy.mmzl.view.RoundImage;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.baseview.FzButton;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.bither.util.NativeUtil;

import org.json.JSONObject;

//新建、修改 我的宝宝
public class BabyInfoActivity extends MotherActivity {

	// 新建或修改宝宝
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.header)
	private RoundImage mHeader;
	@ViewInject(id = R.id.baby_name)
	private EditText mBabyName;
	@ViewInject(id = R.id.baby_sex, click = "onClick")
	private TextView mBabySex;
	@ViewInject(id = R.id.baby_birthday)
	private TextView mBabyBirthday;
	@ViewInject(id = R.id.baby_location)
	private TextView mBabyLocation;
	@ViewInject(id = R.id.save)
	private FzButton mSave;
	@ViewInject(id = R.id.each_relationship)
	private TextView mShip;
	
	@ViewInject(id = R.id.pass)
	private TextView mPass;

	@ViewInject(id = R.id.vero_des)
	private TextView mVeroDes;

	private String mCurrentSex = "";
	private WheelVerticalView year;
	private WheelVerticalView month;
	private WheelVerticalView day;
	private WheelVerticalView province;
	private WheelVerticalView city;
	
	private WheelVerticalView relationship;
	private MotherDialog relationDialog;

	private MotherDialog dateDialog;
	private MotherDialog locationDialog;
	private DateViewUtils utils;
	private CityUtils cityUtils;
	private RelationshipUtils relationUtils; 
	private int TYPE;//type=0创建、1修改、2从添加宝宝那儿进入创建宝宝，不需要跳转到主页
	private String babyid;
	private MotherHttpReq mReq;
	/**
	 * Chosen once in fzOnCreate from TYPE and used as the target of the main post in save().
	 */
	private String url1;
	private String url2;
	
	/**
	 * Message code the compression thread in onActivityResult sends to myHandler; only the match
	 * between the two matters.
	 */
	private final int IMPRESSPIC = 258;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_baby_info);
		if (savedInstanceState != null) // recreated while the camera was taking the photo
			timeStamp = savedInstanceState.getString("timeStamp");
		mReq = new MotherHttpReq();

		Intent intent = getIntent();
		// A missing extra falls back to 2. Types 0 and 2 both post to the add endpoint, but only
		// type 0 keeps the skip button visible. Type 1 also loads the stored record and hides it.
		TYPE = intent.getIntExtra("type", 2);
		switch (TYPE) {
		case 0:
			url1 = Config.ADDBABY;
			break;
		case 1:
			url1 = Config.EDITBABY;
			babyid = getIntent().getStringExtra("babyid");
			getData(babyid);
			mPass.setVisibility(View.GONE);
			break;
		case 2:
			url1 = Config.ADDBABY;
			mPass.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, the recreated activity would build a new timeStamp, and onActivityResult
		// would look for a camera file other than the one the camera wrote.
		outState.putString("timeStamp", timeStamp);
	}

	//得到进入该页面之前已有的宝宝信息
	private void getData(String id) {
		// 获取对应宝宝
		JSONParams params = new JSONParams();
		// Asks for the record by session and id. The callback fills the form only when the
		// response flag is "0"; any other flag leaves the fields empty.
		params.put("session", MyApplication.getInstance().getCurrentSession());
		params.put("babyid", id);
		mReq.post(Config.GETBABY, params, new MotherCallBack<BabyInfo>(this,
				true) {
			@Override
			public void onSuccess(FzHttpResponse<BabyInfo> response) {
				super.onSuccess(response);
				if (response.getFlag().equals("0")) {
					BabyInfo info = response.getData();
					// 初始化进去
					mBabyName.setText(info.getName());
					mBabySex.setText(info.getSex());
					mBabyBirthday.setText(info.getBirthday());
					// Joined with "-" because save() splits this text on "-" to get the province
					// and city back, e.g. "A-B" gives "A" and "B".
					mBabyLocation.setText(info.getProvince() + "-"
							+ info.getCity());
					mShip.setText(info.getRelationship());
					if (!TextUtils.isEmpty(info.getPhoto_url())) {
						ImageUtils.loadImage(mHeader, info.getPhoto_url());
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	protected void initView() {
		// 设置标题
		mTitle.setText(getTitle());
		// 设置按钮
		mSave.setRadius(20);
	}

	@Override
	protected void initEvent() {
		// The sex view is missing here because its click is wired through the ViewInject click
		// attribute; every click lands in onClick below.
		mHeader.setOnClickListener(this);
		mBabyBirthday.setOnClickListener(this);
		mBabyLocation.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mShip.setOnClickListener(this);
		mPass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header:
			selectImage();
			break;
		case R.id.baby_sex:
			selectSex();
			break;
		case R.id.baby_birthday:
			selectDate();
			break;
		case R.id.baby_location:
			selectLocation();
			break;
		case R.id.each_relationship:
			selectShip();
			break;
		case R.id.save:
			save();
			break;
		case R.id.pass:
			startActivity(MainActivity.class, true);
			break;
		}
	}

	private void selectShip() {
		// The dialog and its wheel are built only on the first call. Later calls skip the inflate
		// and listener setup and reopen the same wheel at its last position.
		if (relationDialog == null) {
			relationDialog = new MotherDialog(this, true);
		}
		if (relationship == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_date,
					null);
			relationDialog.setMotherTitle("与宝宝的关系");
			relationDialog.setMotherContentView(view);
			// Reuses the date dialog layout: the year wheel serves as the single relationship
			// wheel, and the month and day wheels are hidden.
			relationship = (WheelVerticalView) view
					.findViewById(R.id.date_year);
			view.findViewById(R.id.date_month).setVisibility(View.GONE);
			view.findViewById(R.id.date_day).setVisibility(View.GONE);
			relationUtils = new RelationshipUtils(this, relationship);
			relationDialog
					.setDialogOnClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								relationDialog.dismiss();
								break;
							case DialogInterface.BUTTON_POSITIVE:
								String relation = relationUtils
										.getCurrentRelationship();
								mShip.setText(relation);
								relationDialog.dismiss();
								break;
							}
						}
					});
		}
		relationDialog.show();
	}

	/**
	 * 图片选择
	 */
	private void selectImage() {
		// Index 0 starts the camera with request code 0 and index 1 the gallery with request code
		// 1; onActivityResult branches on these same codes.
		String[] selectImages = new String[] { "相机", "从相册选择" };
		new CYPopupWindow(this, selectImages,
				new CYPopupWindow.OnMenuClicktListener() {
					@Override
					public void onOtherButtonClick(CYPopupWindow actionSheet, int index) {
						switch (index) {
						case 0:
							Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			                // The camera writes to IMG_PATH/timeStamp.jpg. onActivityResult
			                // rebuilds this name rather than reading the result intent, so both
			                // must use the same timeStamp.
			                File f = new File(IMG_PATH, timeStamp+".jpg");
			                File pathFile = new File(IMG_PATH);
			                // The folder is created before the camera is asked to write into it.
			                if(!pathFile.exists()){
			                	pathFile.mkdirs();
			                }
			                Uri photoUri = Uri.fromFile(f);  
			                intent1.putExtra("orientation", 0);
			                intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			                startActivityForResult(intent1, 0);
							break;
						case 1:
							Intent intent2 = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent2.setType("image/*");
							startActivityForResult(intent2, 1);
							break;
						}
					}

					@Override
					public void onDismiss(CYPopupWindow actionSheet,
							boolean isCancel) {

					}
				}, R.style.PopupWindowStyleIOS7).show();
	}
	
	//得到SD卡路径
	private static String IMG_PATH = getSDPath()+ File.separator + "MyBaby";
	/**
	 * Returns the external storage root when it is mounted, otherwise null. IMG_PATH above is
	 * computed from it once, when the class loads.
	 */
	public static String getSDPath() {
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// 获取跟目录
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	private void selectLocation() {
		if (locationDialog == null) {
			locationDialog = new MotherDialog(this, true);
		}
		if (province == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_date,
					null);
			locationDialog.setMotherTitle("请选择所在地");
			locationDialog.setMotherContentView(view);
			// The year wheel holds provinces and the day wheel cities, with the month wheel
			// hidden; CityUtils drives both.
			province = (WheelVerticalView) view.findViewById(R.id.date_year);
			view.findViewById(R.id.date_month).setVisibility(View.GONE);
			city = (WheelVerticalView) view.findViewById(R.id.date_day);
			cityUtils = new CityUtils(this, province, city);
			locationDialog
					.setDialogOnClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								locationDialog.dismiss();
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// This text is what save() later splits on "-" into its province
								// and city parts.
								String city = cityUtils.getCurrentCity();
								mBabyLocation.setText(city);
								locationDialog.dismiss();
								break;
							}
						}
					});
		}
		locationDialog.show();
	}

	private void selectDate() {
		if (dateDialog == null) {
			dateDialog = new MotherDialog(this);
		}
		if (year == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_date,
					null);
			dateDialog.setMotherTitle("请选择宝宝出生日期");
			dateDialog.setMotherContentView(view);
			year = (WheelVerticalView) view.findViewById(R.id.date_year);
			month = (WheelVerticalView) view.findViewById(R.id.date_month);
			day = (WheelVerticalView) view.findViewById(R.id.date_day);
			utils = new DateViewUtils(this, year, month, day, 20, 0);
			dateDialog
					.setDialogOnClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								dateDialog.dismiss();
								break;
							case DialogInterface.BUTTON_POSITIVE:
								String date = utils.getCurrentDate();
								// A future date is rejected with a toast and the field keeps its
								// previous value; the dialog closes in both cases.
								if (Date_U.isAfterToday(date)) {
									ToastUtils.showLongToast("请选择正确的日期");
								} else {
									mBabyBirthday.setText(date);
								}
								dateDialog.dismiss();
								break;
							}
						}
					});
		}
		dateDialog.show();
	}

	/**
	 * Checks name, sex, birthday, location and relationship in that order. The first empty one
	 * shows a toast and nothing is sent.
	 */
	private void save() {
		final String name = mBabyName.getText().toString().trim();
		final String birthDay = mBabyBirthday.getText().toString().trim();
		final String sex = mBabySex.getText().toString().trim();
		String location = mBabyLocation.getText().toString().trim();
		final String ship = mShip.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showShortToast("请填写宝宝名称");
		} else if (TextUtils.isEmpty(sex)) {
			ToastUtils.showShortToast("请选择宝宝性别");
		} else if (TextUtils.isEmpty(birthDay)) {
			ToastUtils.showShortToast("请选择宝宝生日");
		} else if (TextUtils.isEmpty(location)) {
			ToastUtils.showShortToast("请填写所在地");
		} else if (TextUtils.isEmpty(ship)) {
			ToastUtils.showShortToast("请填写与宝宝的关系");
		} else {
			// Splits the "province-city" text written by getData or the location dialog.
			String str[] = location.split("-");
			String province = str[0];
			String city = str[1];
			JSONParams params = new JSONParams();
			params.put("session", MyApplication.getInstance()
					.getCurrentSession());
			params.put("name", name);
			// Only edits send an id. Adds let the server assign one, which the success handler
			// reads from data.babyid.
			if (TYPE == 1) {
				params.put("babyid", babyid);
			}
			// Sends the view's text as-is, while the empty check above used the trimmed copy.
			params.put("sex", mBabySex.getText().toString());
			params.put("birthday", birthDay);
			params.put("country", "中国");
			params.put("province", province);
			params.put("city", city);
			params.put("relationship", ship);
			mReq.post(url1, params, new MotherCallBack<String>(this, true) {
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastUtils.showLongToast("信息保存失败");
				}

				@Override
				public void onSuccess(FzHttpResponse<String> response) {
					super.onSuccess(response);
					try {
						JSONObject object = new JSONObject(response
								.getResponseString());
						String flag = object.getString("flag");
						// Only flag "0" counts as success; any other flag falls to the else branch
						// and just shows the server message.
						if (flag.equals("0")) {
							//把"我的宝宝用户名字"和"生日"放入本地保存
							//用户名字在其它活动界面要用(如"文化课"页面)
							if(TYPE == 1){
								// only when the edited baby is the current one
								if(babyid.equals(MyApplication.getInstance().getCurrentBabyID())){
								MyApplication.getInstance().setCurrentBabyName(name);
								MyApplication.getInstance().setCurrentBabyBirthday(birthDay);
								}
							}else{
								// When adding and no current baby is set yet, the new id from
								// data.babyid becomes the current baby through BabyUtils.initBaby.
								// Any failure here is printed and the flow continues.
								if(TextUtils.isEmpty(MyApplication.getInstance().getCurrentBabyID())){
									try {
										String tmp_babyid = object.getJSONObject("data").optString("babyid");
										if(!TextUtils.isEmpty(tmp_babyid)){
											BabyUtils.initBaby(name,birthDay, ship, "1", tmp_babyid);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// Chooses the exit by TYPE and havePhoto. With a photo, saveImage
							// runs, using babyid when editing or data.babyid when adding, and it
							// leaves the screen once the upload succeeds. Without one, types 1 and
							// 2 finish and type 0 opens MainActivity. Example: TYPE 2 with
							// havePhoto true reads data.babyid and uploads under that id.
							if (TYPE == 1 && havePhoto) {
								saveImage(babyid);
							} else if (TYPE == 1 && !havePhoto) {
								String msg = object.getString("msg");
								if(!TextUtils.isEmpty(msg)){
									ToastUtils.showLongToast(msg);
								}
								finish();
							} else if (TYPE == 2 && havePhoto) {
								String rinfo = object.getJSONObject("data").getString("babyid");
								saveImage(rinfo);
							} else if (TYPE == 2 && !havePhoto) {
								String msg = object.getString("msg");
								if(!TextUtils.isEmpty(msg)){
									ToastUtils.showLongToast(msg);
								}
								finish();
							} else if (TYPE == 0 && !havePhoto) {
								String msg = object.getString("msg");
								if(!TextUtils.isEmpty(msg)){
									ToastUtils.showLongToast(msg);
								}
								startActivity(MainActivity.class, true);
							} else if (TYPE == 0 && havePhoto) {
								String rinfo = object.getJSONObject("data").getString("babyid");
								saveImage(rinfo);
							}
						} else {
							// On a failed flag the screen stays open with the entered values, so
							// the user can save again.
							String msg = object.getString("msg");
							if(!TextUtils.isEmpty(msg)){
								ToastUtils.showLongToast(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Posts a form with the baby id and the cropped file. On flag "0" it deletes the file and
	 * leaves the screen the same way save() does, finishing for types 1 and 2 and opening
	 * MainActivity for type 0.
	 */
	protected void saveImage(String id) {
		JSONParams params = new JSONParams(true);
		params.setForm(true);
		// For edits the babyid field is used and the argument is ignored; save() passes that same
		// value in this case.
		if (TYPE == 1) {
			params.put("babyid", babyid);
		} else if (TYPE == 2 || TYPE == 0) {
			params.put("babyid", id);
		}
		try {
			params.put("photo", new File(IMG_PATH, "temp_cropped.jpg"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mReq.post("http://api.example/app/v1/uploadbabyphoto", params, new MotherCallBack<String>(this,
				true) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(FzHttpResponse<String> response) {
				super.onSuccess(response);
				try {
					JSONObject object = new JSONObject(response
							.getResponseString());
					String flag = object.getString("flag");
					if (flag.equals("0")) {
						ToastUtils.showLongToast(object.getString("msg"));  
						// The cropped file is removed only after the server accepts it, so after a
						// failed upload it stays in place for another attempt.
						File fileNew = new File(IMG_PATH, "temp_cropped.jpg");  
						if(fileNew.exists()){  
						    fileNew.delete();  
						}
						if (TYPE == 1 || TYPE == 2) {
							finish();
						} else if (TYPE == 0) {
							startActivity(MainActivity.class, true);
						}
					} else {
						String msg = object.getString("msg");
						if(!TextUtils.isEmpty(msg)){
							ToastUtils.showLongToast(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void selectSex() {
		// The screen size is read so the dialog window can be stretched to fill it below.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_select_sex, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		Button boy = (Button) layout.findViewById(R.id.boy);
		boy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBabySex.setText("男");
				dialog.dismiss();
			}
		});
		Button girl = (Button) layout.findViewById(R.id.girl);
		girl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBabySex.setText("女");
				dialog.dismiss();
			}
		});
		// The content view is set after show() because the alert dialog installs its own layout
		// when it is first shown, which would replace content set earlier.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = w_screen;
		params.height = h_screen;
		dialog.getWindow().setAttributes(params);

		dialog.getWindow().setContentView(layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 0 means camera, 1 means gallery, 2 means crop. The first two both feed
		// into the crop, and only the crop's result is processed further.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// Rebuilds the camera's output file from the same timeStamp that selectImage used.
				Uri imageUri = Uri.fromFile(new File(IMG_PATH, timeStamp + ".jpg"));
				startPhotoCrop(imageUri);
		    }
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				startPhotoCrop(uri);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				//把裁剪后的照片旋转、压缩，然后保存到固定路径
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the main thread because decoding, rotating and compressing a
						// full image can be slow; it stops early when storage is not mounted.
						String status = Environment.getExternalStorageState();
						if (!status.equals(Environment.MEDIA_MOUNTED)) {
							Log.i("FirstFaceActivity", "SD card is not avaiable/writeable right now.");
							return;
						}
						File file = new File(IMG_PATH, "temp_cropped.jpg");
						// The orientation is read before the file is decoded and overwritten, so
						// the rotation is applied to the pixels and the compressed result no
						// longer depends on that tag.
						int degree = readPictureDegree(file.getAbsolutePath());
						Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						if (bitmap == null)
							return; // the crop wrote no readable picture
						Bitmap newbitmap = rotatingImageView(degree, bitmap);
						// Re-encodes the rotated bitmap at quality 90 into the same
						// temp_cropped.jpg path that saveImage uploads.
						NativeUtil.compressBitmap(newbitmap, 90, file.getAbsolutePath(), true);
						// The path goes through myHandler because views may only be changed on the
						// main thread; the handler is created with the activity, on that thread.
						Message msg = new Message();
						msg.what = IMPRESSPIC;
						msg.obj = file.getAbsolutePath();
						myHandler.sendMessage(msg);
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}
	//保存裁剪后的照片路径-->展示该图，并存入本地
	Handler myHandler = new Handler() {
		// Decodes the processed file on the main thread, shows it, and sets havePhoto, which
		// save() reads to decide whether to call saveImage.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IMPRESSPIC:
				Bitmap d = BitmapFactory.decodeFile((String) msg.obj);
				mHeader.setImageBitmap(null);
				mHeader.setImageBitmap(d);
				havePhoto = true;
				break;
			}
		}
	};

	/**
	 * Asks for a 1:1 crop written to temp_cropped.jpg, with return-data false, so the result is
	 * read from that file. The old file is deleted first, so request 2 never decodes a crop left
	 * over from an earlier pick.
	 */
	private void startPhotoCrop(Uri fromFile) {
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(fromFile, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);  
        File file = new File(IMG_PATH, "temp_cropped.jpg");  
        if(file.exists()){  
            file.delete();  
        }  
        intent.putExtra("output", Uri.fromFile(file));  
        intent.putExtra("return-data", false);  
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        intent.putExtra("noFaceDetection", true); // no face detection  
		startActivityForResult(intent, 2);
	}

	/**
	 * Looks up the file path of a media Uri by reading the DATA column of the query's first row.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	/**
	 * Maps the EXIF orientation tag to a clockwise angle of 90, 180 or 270. Any other value,
	 * including a missing tag or flipped orientations, gives 0, and so does an IOException.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Makes a rotated copy using a filtered matrix transform, so width and height swap for 90 and
	 * 270; e.g. 640x480 rotated 90 becomes 480x640.
	 */
	public static Bitmap rotatingImageView(int angle, Bitmap bitmap) {
		Bitmap resizedBitmap = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 按角度旋转生成新图
		resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	/**
	 * Set once when the activity is created, and kept across a recreation, so the camera output
	 * file named in selectImage and the Uri rebuilt in onActivityResult are the same file. Both
	 * places must keep building the name the same way.
	 */
	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	/**
	 * Set only by myHandler once a processed photo is shown; save() reads it to decide whether an
	 * upload follows the profile post.
	 */
	private boolean havePhoto = false;
	Handler myHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
