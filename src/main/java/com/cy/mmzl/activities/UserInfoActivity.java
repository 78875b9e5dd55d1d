/*
 * Shows and edits the signed-in user's name, birthday and head photo. On create it posts the
 * session to fetch the profile and fills the fields. A new photo goes through a chain of activity
 * results: the camera (request 0) or gallery (request 1) leads to a square crop (request 2), whose
 * output a worker thread rotates by its EXIF orientation and compresses, before myHandler shows it
 * on the UI thread and sets isChangePhoto. The files under IMG_PATH, timeStamp and isChangePhoto
 * link these steps, and saveInfo attaches the cropped file only once that flag is set.
 */
package com.cy.mmzl.activities;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.UserInfo;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.BirthdayViewUtils;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.ImageUtils;
import com.cy.mmzl.view.MotherDialog;
import com.cy.mmzl.view.RoundImage;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.bither.util.NativeUtil;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoActivity extends MotherActivity {
/**
 * Computed once when the class loads; if storage is not mounted then, getSDPath returns null and
 * string concatenation gives a path that begins with the text "null".
 */
private static String IMG_PATH = getSDPath() + File.separator + "Myself";
	@ViewInject(id = R.id.layout_head)
	private RelativeLayout mLayout;
	@ViewInject(id = R.id.title_right_tv)
	private TextView mTitleRight;
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.image_head)
	private RoundImage mHead;
	@ViewInject(id = R.id.app_name)
	private EditText mAppName;
	@ViewInject(id = R.id.iv_name)
	private ImageView mIvName;
	@ViewInject(id = R.id.baby_birthday)
	private TextView mBabyBirthday;
	@ViewInject(id = R.id.iv_birthday)
	private ImageView mIvBirthday;
	private MotherHttpReq mReq;
	/**
	 * Fixed when the activity instance is built, so each camera capture in one instance uses the
	 * same file name; it is saved and restored so the result step can find the camera's file.
	 */
	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")// 照片命名
			.format(new Date());
	/**
	 * Message code the worker thread uses to tell myHandler that the processed photo is ready.
	 */
	private final int IMPRESSPIC = 0x101;// 拍照
	private WheelVerticalView year, month, day;
	private MotherDialog dateDialog;
	private BirthdayViewUtils utils;
	/**
	 * Set only by myHandler after a cropped photo has been processed; saveInfo uploads
	 * temp_cropped.jpg only when this is true.
	 */
	private boolean isChangePhoto=false;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_info);
		if (savedInstanceState != null) // recreated while the camera was taking the photo
			timeStamp = savedInstanceState.getString("timeStamp");
		mReq = new MotherHttpReq();
		mTitle.setText(getTitle());
		mTitleRight.setText(getString(R.string.right_save));
		// Fills the name, birthday and head views asynchronously once the server answers.
		getUserInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a recreated activity would build a new timestamp, and request code 0 would
		// look for a file the camera never wrote.
		outState.putString("timeStamp", timeStamp);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initEvent() {
		mLayout.setOnClickListener(this);
		mTitleRight.setOnClickListener(this);
		mAppName.setOnClickListener(this);
		mIvName.setOnClickListener(this);
		mBabyBirthday.setOnClickListener(this);

	}

	private void selectImage() {

		String[] otherTitles = new String[] { "相机", "从相册选择" };
		// Option 0 has the camera write straight to IMG_PATH/timeStamp.jpg; option 1 opens the
		// gallery. Both results reach onActivityResult, which sends the image on to
		// startPhotoCrop.
		new CYPopupWindow(this, otherTitles,
				new CYPopupWindow.OnMenuClicktListener() {

					@Override
					public void onOtherButtonClick(CYPopupWindow actionSheet,
							int index) {
						switch (index) {
						case 0:
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 确保文件夹路径存在
							File pathFile=new File(IMG_PATH);
							if(!pathFile.exists()){
								pathFile.mkdirs();
							}
							File f = new File(IMG_PATH, timeStamp + ".jpg");
							Uri u = Uri.fromFile(f);
							intent.putExtra("orientation", 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent, 0); // 请求码需与onActivityResult对应
							break;
						case 1:
							Intent pickIntent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 调用相册
							pickIntent.setType("image/*");
							// The picked image comes back as intent.getData() under request code
							// 1.
							startActivityForResult(pickIntent, 1);
							break;

						default:
							break;
						}
					}

					@Override
					public void onDismiss(CYPopupWindow actionSheet,
							boolean isCancel) {

					}
				}, R.style.PopupWindowStyleIOS7).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			saveInfo();
			break;

		case R.id.baby_birthday:
			selectDate();
			break;
		case R.id.layout_head:
			selectImage();
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog and its wheels are built once, with year as the marker, so later calls only show
	 * the same dialog again.
	 */
	private void selectDate() {
		if (dateDialog == null) {
			dateDialog = new MotherDialog(this);
		}
		if (year == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_date, null);
			dateDialog.setMotherTitle("请选择你的出生日期");
			dateDialog.setMotherContentView(view);
			year = (WheelVerticalView) view.findViewById(R.id.date_year);
			month = (WheelVerticalView) view.findViewById(R.id.date_month);
			day = (WheelVerticalView) view.findViewById(R.id.date_day);

			utils = new BirthdayViewUtils(this, year, month, day);
			dateDialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// The chosen date goes into the birthday view, which is the value saveInfo
						// later reads and sends.
						String date = utils.getCurrentDate();
						mBabyBirthday.setText(date);
						dateDialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dateDialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
		}
		dateDialog.show();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		JSONParams params = new JSONParams();
		params.put("session", MyApplication.getInstance().getCurrentSession());
		mReq.post(Config.GETINFO, params,
				new MotherCallBack<UserInfo>(this, true) {

					@Override
					public void onSuccess(FzHttpResponse<UserInfo> response) {
						super.onSuccess(response);
						if (response.getFlag().equals("0")) {
							UserInfo info = response.getData();
							mAppName.setText(info.getName());// 名字
							mBabyBirthday.setText(info.getBirthday());// 生日
							String imgInfo = info.getPhoto_url();// 图片的url
							if (!TextUtils.isEmpty(imgInfo)) {
								ImageUtils.loadImage(mHead, imgInfo);
							}
						} else {
							String msg = response.getMsg();
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showLongToast(msg);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}

	/**
	 * 保存信息
	 */
	private void saveInfo() {
		// Name is checked before birthday, so when both are empty only the name toast appears.
		String name = mAppName.getText().toString().trim();
		String birthday = mBabyBirthday.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showLongToast(getString(R.string.name_empty));
		} else if (TextUtils.isEmpty(birthday)) {
			ToastUtils.showLongToast(getString(R.string.birthday_empty));
		} else {
			JSONParams params = new JSONParams();
			// Form mode is needed because a File may be added as the photo field.
			params.setForm(true); // 以表单方式提交，用于上传文件
			params.put("session", MyApplication.getInstance()
					.getCurrentSession());
			params.put("name", name);
			params.put("birthday", birthday);
			if(isChangePhoto){
				try {
					// This is the same file the crop wrote and the worker thread compressed. If
					// the file can't be opened, the exception is only logged and the request goes
					// out without a photo.
					params.put("photo", new File(IMG_PATH, "temp_cropped.jpg"));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			mReq.post(Config.EDITINFO, params,
					new MotherCallBack<String>(this, true) {

						@Override
						public void onSuccess(FzHttpResponse<String> response) {
							super.onSuccess(response);
							try {
								// Reads the raw response string instead of typed data. A flag of
								// "0" closes the screen; any other flag shows the message. A
								// missing key or bad JSON ends in the catch, and the screen stays
								// open.
								JSONObject object = new JSONObject(response.getResponseString());
								if (object.getString("flag").equals("0")) {
									finish();
								} else {
									String msg = object.getString("msg");
									if (!TextUtils.isEmpty(msg)) {
										ToastUtils.showLongToast(msg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
		}
	}

	protected void sendHead() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored, so the chain stops at whichever step the user
		// backed out of.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 拍照
				// With EXTRA_OUTPUT set, the camera leaves the photo in the file named by
				// timeStamp rather than in the intent, so the same path is rebuilt here.
				File f = new File(IMG_PATH, timeStamp + ".jpg");
				startPhotoCrop(Uri.fromFile(f));
				break;
			case 1:
				Uri uri = intent.getData();
				startPhotoCrop(uri);
				break;
			case 2: {
				// Decoding, rotating and compressing run on a separate thread; views are touched
				// only later in myHandler, on the thread that created it.
				new Thread(new Runnable() {
					public void run() {
						if (!Environment.getExternalStorageState().equals(
								android.os.Environment.MEDIA_MOUNTED)) {
							Log.i("FirstFaceActivity",
									"SD card is not avaiable/writeable right now.");
						} else{
							File f = new File(IMG_PATH, "temp_cropped.jpg");
							// The orientation is read from the file before it is decoded and
							// overwritten, because the compressed output is not shown to keep the
							// EXIF tag.
							int degree=readPictureDegree(f.getAbsolutePath());
							Bitmap bitmap = BitmapFactory.decodeFile(f
									.getAbsolutePath());
							if (bitmap == null)
								return; // the crop wrote no readable picture
							Bitmap newbitmap=rotatingImageView(degree, bitmap);
							
							
							// The rotated bitmap is handed to the native compressor with the
							// cropped file's own path as its target, which is the file saveInfo
							// uploads.
							NativeUtil.compressBitmap(newbitmap, 90,
									f.getAbsolutePath(), true);
							Message msg = new Message();
							msg.what = IMPRESSPIC;
							msg.obj = f.getAbsolutePath();
							myHandler.sendMessage(msg);
						}
					}
				}).start();
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps the EXIF orientation tag to a clockwise angle: 6 gives 90, 3 gives 180, 8 gives 270.
	 * Normal, mirrored or missing tags, and any IOException while reading, all give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree  = 0;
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
		Log.e("AAAAAAAAAAA", degree+"");
		return degree;

	}
	
	/**
	 * Rotates about the origin, and createBitmap sizes the result to the rotated bounds. For
	 * example, angle 90 turns a 400×300 bitmap into 300×400; the true argument turns on filtering.
	 */
	public static Bitmap rotatingImageView(int angle,Bitmap bitmap) { 
	    
		Matrix matrix = new Matrix(); 
	    matrix.postRotate(angle); 
	    System.out.println("angle2=" + angle);
	    
	    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), 
	            bitmap.getHeight(), matrix, true); 
	    return resizedBitmap; 
	} 
	/**
	 * Created during construction on the UI thread, so handleMessage runs there. It decodes the
	 * processed file again to show it, then sets the flag that makes saveInfo upload it.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case IMPRESSPIC:// 拍照
					Bitmap bitmap = BitmapFactory.decodeFile((String) msg.obj);
					mHead.setImageBitmap(bitmap);
					isChangePhoto=true;
					break;
				
			}
		}
	};

	/**
	 * Asks for a 1:1 crop written to temp_cropped.jpg, with return-data off so the image arrives
	 * only through that file, under request code 2.
	 */
	private void startPhotoCrop(Uri uri) {
		File pathFile = new File(IMG_PATH);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("scale", true);

		File file = new File(IMG_PATH, "temp_cropped.jpg");
		if (file.exists()) {
			// Removing the old crop means a crop app that writes nothing leaves no file, so the
			// decode in the worker returns null and no stale photo is shown or marked for upload.
			file.delete();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 2);
	}

	/**
	 * Returns the external storage root when it is mounted, otherwise null.
	 */
	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		} else {
			return null;
		}
	}
}
