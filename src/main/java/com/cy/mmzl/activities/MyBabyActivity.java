/*
 * Shows the account's babies in a list where a baby can be made current, opened for details,
 * deleted, or have devices added, renamed or unbound. Each onResume calls initBabyList, which
 * posts the baby-list request. On flag "0" it stores the response list in the static babies, hands
 * it to the monitor screen, may pick a current baby and refills the adapter. Binding each row also
 * asks the BLE service to connect that baby's devices. Unbind, rename and delete post their own
 * requests and, on flag "0", call initBabyList again so the rows are redrawn from fresh server
 * data.
 */
package com.cy.mmzl.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Baby;
import com.cy.mmzl.bean.Device;
import com.cy.mmzl.ble.FzBleService;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.fragment.MonitorFragment;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.AgeUtils;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.ConstellationUtils;
import com.cy.mmzl.utils.ImageUtils;
import com.cy.mmzl.view.EmptyView;
import com.cy.mmzl.view.MotherDialog;
import com.cy.mmzl.view.NoScrollListView;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.pulltorefresh.library.PullToRefreshBase;
import com.fz.pulltorefresh.library.PullToRefreshListView;
import com.fz.utils.DateTimeUtils;
import com.fz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyBabyActivity extends MotherActivity {
	@ViewInject(id = R.id.emptyview)
	private EmptyView mEmptyView;

	@ViewInject(id = R.id.title)
	private TextView mTitle;

	@ViewInject(id = R.id.title_right_tv, click = "onClick")
	private TextView mAdd;

	@ViewInject(id = R.id.listview)
	private PullToRefreshListView mDisplay;
	private QuickAdapter<Baby> mAdapter;
	private MotherHttpReq mReq;
	/**
	 * Public and static, so it outlives this screen instance. initBabyList resets it to an empty
	 * list before each request and replaces it with the response list, which can be null, on
	 * success. Row click handlers index into it by position.
	 */
	public static List<Baby> babies;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_baby);
		// One request object, created here, is shared by the list, unbind, rename and delete
		// calls.
		mReq = new MotherHttpReq();

	}

	@Override
	protected void initView() {
		mTitle.setText("我的宝宝");
		mAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.ic_add_baby, 0);
		// No refresh listener is set, so the list reloads only through initBabyList: on resume and
		// after a successful change.
		mDisplay.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		mDisplay.setDividerDrawable(null);
		// Rows are recycled, so convert sets both states of every toggled view (visibility, icon,
		// background) rather than only the non-default one.
		mAdapter = new QuickAdapter<Baby>(this, R.layout.item_my_baby_list) {

			@Override
			protected void convert(final BaseAdapterHelper helper, final Baby item) {
				helper.setText(R.id.name, item.getName());

				helper.setText(R.id.birthday,
						AgeUtils.getAge(item.getBirthday()));
				// The birthday string must match yyyy-MM-dd for the date parse that feeds the
				// constellation. The age text is computed from the same raw string.
				helper.setText(R.id.constellation, ConstellationUtils
						.getConstellation(DateTimeUtils.string2Date(
								"yyyy-MM-dd", item.getBirthday())));
				// Only a sex value equal to "男" gets the male icon and blue ring. Any other value,
				// including null, gets the female icon and pink ring.
				if ("男".equals(item.getSex())) {
					helper.setImageResource(R.id.sex, R.drawable.ic_male_larger);
					helper.setBackgroundRes(R.id.head_ring,
							R.drawable.shape_c_blue);
				} else {
					helper.setImageResource(R.id.sex,
							R.drawable.ic_female_larger);
					helper.setBackgroundRes(R.id.head_ring,
							R.drawable.shape_c_pink);
				}
				// device_head is hidden only for main contact "0". Any other value, including
				// null, shows it.
				if ("0".equals(item.getMain_contact())) {
					helper.setVisible(R.id.device_head, false);
				} else {
					helper.setVisible(R.id.device_head, true); // a recycled row may have hidden it
				}
				// Only the first row hides its divider line.
				if (helper.getPosition() == 0) {
					helper.setVisible(R.id.list_line, false);
				} else {
					helper.setVisible(R.id.list_line, true);
				}
				// With no photo url, ic_head is left untouched.
				if (!TextUtils.isEmpty(item.getPhoto_url())) {
					ImageUtils.loadCicleImage(helper.getView(R.id.ic_head),
							item.getPhoto_url());
				}

				// getBabyid() must be non-null here. The eye is open only on the row matching
				// MyApplication's current baby id.
				if (item.getBabyid().equals(
						MyApplication.getInstance().getCurrentBabyID())) {
					helper.setBackgroundRes(R.id.eye, R.drawable.ic_eye_open);
				} else {
					helper.setBackgroundRes(R.id.eye, R.drawable.ic_eye_close);
				}
				// Tapping the eye writes this baby into MyApplication through setCurrentBaby, then
				// closes the screen.
				helper.setOnClickListener(R.id.eye, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentBaby(item);
						finish();
					}
				});
				// Only main-contact "1" rows open BabyInfoActivity, passing the babyid and type 1.
				if ("1".equals(item.getMain_contact())) {
					helper.setOnClickListener(R.id.ic_head_btn,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											MyBabyActivity.this,
											BabyInfoActivity.class);
									intent.putExtra("babyid", item.getBabyid());
									intent.putExtra("type", 1);
									startActivity(intent);

								}
							});

				} else {
					// a recycled row drops the previous baby's head tap and device list
					helper.setOnClickListener(R.id.ic_head_btn, null);
					helper.<NoScrollListView> getView(R.id.listview).setAdapter(null);
				}
				// Runs on every bind, so scrolling or a redraw asks the BLE service to connect
				// this baby's devices again.
				bindDevice(item);
				if ("1".equals(item.getMain_contact())) {
					NoScrollListView deviceListView = helper
							.<NoScrollListView> getView(R.id.listview);
					// Nested adapter over the baby's devlist. Each device row shows the bound
					// symbol while the service reports it connecting by serial number. It also
					// stamps the device with its owning baby's id and name.
					QuickAdapter<Device> adapter = new QuickAdapter<Device>(
							MyBabyActivity.this,
							R.layout.item_baby_device_list, item.getDevlist()) {

						@Override
						protected void convert(BaseAdapterHelper helper,
								Device deviceItem) {
							helper.setText(R.id.device_name,
									deviceItem.getDevname());

							if (FzBleService.getInstance() != null
									&& FzBleService.getInstance()
											.isConnectingByDevSN(
													deviceItem.getDevsn()))
								helper.getView(R.id.device_bind_symbol)
										.setVisibility(View.VISIBLE);
							else
								helper.getView(R.id.device_bind_symbol)
										.setVisibility(View.GONE);
							deviceItem.setBabyid(item.getBabyid());
							deviceItem.setBabyName(item.getName());
						}
					};
					deviceListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// A tap opens a rename dialog prefilled with the device's current name.
					deviceListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, final int position, long id) {
									MotherDialog dialog = new MotherDialog(
											MyBabyActivity.this);
									View contentView = LayoutInflater.from(
											MyBabyActivity.this).inflate(
											R.layout.view_device_bind_dialog,
											null);
									dialog.setMotherContentView(contentView);
									dialog.setMotherTitle("修改设备名称");
									dialog.setPositive("保存");
									final EditText markName = (EditText) contentView
											.findViewById(R.id.mark_name);
									// position indexes item.getDevlist(), the same list the inner
									// adapter displays.
									markName.setText(item.getDevlist()
											.get(position).getDevname());
									dialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// An empty name to save shows a toast and leaves the
											// dialog open. Otherwise the rename request is sent only
											// for the positive button.
											if (which == DialogInterface.BUTTON_POSITIVE
													&& TextUtils.isEmpty(markName
													.getText()))
												ToastUtils
														.showShortToast("请填写设备名称");
											else {
												// Only the positive button sends the rename. Any
												// other button just dismisses.
												if (which == DialogInterface.BUTTON_POSITIVE)
													updateDeviceName(
															item,
															item.getDevlist()
																	.get(position),
															markName.getText()
																	.toString());
												dialog.dismiss();
											}
										}
									});
									dialog.show();
								}
							});
					// A long press asks to unbind the device. Returning true consumes the press.
					deviceListView
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent, View view,
										final int position, long id) {
									MotherDialog dialog = new MotherDialog(
											MyBabyActivity.this);
									dialog.setMotherTitle("操作");
									dialog.setMessage("您将解绑设备："
											+ item.getDevlist().get(position)
													.getDevname());
									dialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (which == DialogInterface.BUTTON_POSITIVE)
												unBindDevice(item,
														item.getDevlist().get(
																position));
											dialog.dismiss();
										}
									});
									dialog.show();
									return true;
								}
							});
				}
				// Opens DeviceMgrActivity with the babyId read from the static babies at this
				// row's position.
				helper.setOnClickListener(R.id.add_device, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyBabyActivity.this,
								DeviceMgrActivity.class);
						intent.putExtra("babyId",
								babies.get(helper.getPosition()).getBabyid());
						startActivity(intent, false);
					}
				});
				// Each tap flips the device list between VISIBLE and GONE.
				helper.setOnClickListener(R.id.device_list_btn,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								View listViewContent = helper.getView(R.id.listview);
								listViewContent.setVisibility(View.VISIBLE == listViewContent
										.getVisibility() ? View.GONE : View.VISIBLE);
							}
						});
			}
		};
		// A long press on a baby row asks whether to delete that baby.
		mDisplay.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						MotherDialog dialog = new MotherDialog(
								MyBabyActivity.this);
						// position is offset by the pull-to-refresh header
						final Baby baby = babies.get(position - 1);
						dialog.setMotherTitle("删除宝宝");
						dialog.setMessage("您确定要删除" + baby.getName() + "宝宝吗？");
						dialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE)
									deleteBaby(baby);
								dialog.dismiss();
							}
						});
						dialog.show();
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
		// The empty view stays hidden. An empty or null list is reported by the dialog in
		// initBabyList.
		mEmptyView.setVisibility(View.GONE);
		super.initView();
	}

	/**
	 * Acts only for main-contact "1" babies with a non-null devlist. A device with an empty
	 * address connects by serial number, otherwise by its stored address. Nothing happens while
	 * the service instance is null.
	 */
	private void bindDevice(Baby baby) {
		if ("1".equals(baby.getMain_contact()) && baby.getDevlist() != null)
			for (int i = 0; i < baby.getDevlist().size(); i++) {
				Device device = baby.getDevlist().get(i);
				if (TextUtils.isEmpty(device.getDevaddress())
						&& FzBleService.getInstance() != null)
					FzBleService.getInstance().connectByDevSn(device.getDevsn());
				else if (FzBleService.getInstance() != null)
					FzBleService.getInstance().connect(device.getDevaddress());
			}

	}

	/**
	 * Posts babyid and devsn. On flag "0" it closes the BLE link by serial number, removes the
	 * device from the monitor screen and reloads the list. Any other flag shows the failure toast.
	 * Exceptions thrown in the success handler are printed, not rethrown.
	 */
	private void unBindDevice(final Baby baby, final Device device) {
		JSONParams params = new JSONParams(true);
		params.put("babyid", baby.getBabyid());
		params.put("devsn", device.getDevsn());
		mReq.post(Config.UNBINDDEVICE, params,
				new MotherCallBack<Baby>(this, true) {
					@Override
					public void onSuccess(FzHttpResponse<Baby> response) {
						super.onSuccess(response);
						try {
							if (response.getFlag().equals("0")) {
								ToastUtils.showLongToast("设备解绑成功");

								if (FzBleService.getInstance() != null)
									FzBleService.getInstance().closeBySn(
											device.getDevsn());
								MonitorFragment.getInstance().removeDevice(
										device.getDevsn());
								initBabyList();
							} else {
								ToastUtils.showLongToast("设备解绑失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Only delegates to the base callback.
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}

	/**
	 * Posts babyid, devsn and the new name. Only flag "0" triggers a reload; there is no branch
	 * for other flags here.
	 */
	private void updateDeviceName(final Baby baby, final Device device,
			String newDeviceName) {
		JSONParams params = new JSONParams(true);
		params.put("babyid", baby.getBabyid());
		params.put("devsn", device.getDevsn());
		params.put("devname", newDeviceName);
		mReq.post("http://api.babycare.example/mmzl/v1/changedevname", params,
				new MotherCallBack<Baby>(this, true) {
					@Override
					public void onSuccess(FzHttpResponse<Baby> response) {
						super.onSuccess(response);
						try {
							if (response.getFlag().equals("0")) {
								initBabyList();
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

	/**
	 * Posts the babyid. On flag "0" it clears the current-baby id, name and birthday if this baby
	 * was current; contact and relation are left as they were. It then closes and removes each
	 * device and deletes the baby's alarms before reloading.
	 */
	private void deleteBaby(final Baby baby) {
		JSONParams params = new JSONParams(true);
		params.put("babyid", baby.getBabyid());

		mReq.post(Config.DELETEBABY, params,
				new MotherCallBack<Baby>(this, true) {
					@Override
					public void onSuccess(FzHttpResponse<Baby> response) {
						super.onSuccess(response);

						try {
							if (response.getFlag().equals("0")) {
								if (MyApplication.getInstance()
										.getCurrentBabyID()
										.equals(baby.getBabyid())) {
									MyApplication.getInstance()
											.setCurrentBabyID("");
									MyApplication.getInstance()
											.setCurrentBabyName("");
									MyApplication.getInstance()
											.setCurrentBabyBirthday("");
								}
								// The null check sits in the loop condition, so a null devlist
								// runs zero passes.
								for (int i = 0; baby.getDevlist() != null
										&& i < baby.getDevlist().size(); i++) {
									if (FzBleService.getInstance() != null)
										FzBleService.getInstance().closeBySn(
												baby.getDevlist().get(i)
														.getDevsn());
									MonitorFragment.getInstance().removeDevice(
											baby.getDevlist().get(i).getDevsn());
								}
								// The alarm database delete runs on its own thread, off the main
								// thread.
								new Thread() {
									@Override
									public void run() {
										new AlarmDBHelper(MyBabyActivity.this)
												.deleteAlarmByBabyId(baby
														.getBabyid());
									}
								}.start();
								initBabyList();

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

	@Override
	protected void initData() {

		super.initData();
	}

	/**
	 * The static list is reset and the adapter cleared before the request, so rows disappear while
	 * it loads.
	 */
	private void initBabyList() {
		babies = new ArrayList<Baby>();
		mAdapter.clear();
		JSONParams params = new JSONParams(true);
		mReq.post(Config.BABYLIST, params,
				new MotherCallBack<Baby>(this, true) {
					@Override
					public void onSuccess(FzHttpResponse<Baby> response) {
						super.onSuccess(response);
						if (response.getFlag().equals("0")) {
							MyBabyActivity.babies = response.getDatalist();
							List<Baby> babies = response.getDatalist();
							if (babies != null) {
								// Exceptions from the monitor screen are caught so the list below
								// still gets filled.
								try {
									MonitorFragment.getInstance()
											.initMonitorBabyWithBabies(babies);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A single baby always becomes current. With more, the first
								// becomes current only when no current id is set. Example: three
								// babies and an empty id make the first current. One baby replaces
								// any current id with its own.
								if (babies.size() == 1) {
									setCurrentBaby(babies.get(0));
								}
								if (TextUtils.isEmpty(MyApplication
										.getInstance().getCurrentBabyID())
										&& !babies.isEmpty()) {
									setCurrentBaby(babies.get(0));
								}
							}
							// A null or empty list shows a reminder dialog with only a close
							// button.
							if (babies == null || babies.isEmpty()) {
								MotherDialog dialog = new MotherDialog(
										MyBabyActivity.this);
								dialog.setMotherTitle("妈妈知了提醒您");
								dialog.setMessage("请先添加宝宝！");
								dialog.setPositiveGone();
								dialog.setNegative("关闭");
								dialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
								dialog.show();
							}
							// Null and empty lists both reach replaceAll.
							mAdapter.replaceAll(babies);
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
		// Runs right after posting, before the response arrives. The success callback later fills
		// the same adapter.
		mDisplay.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			// The title's add button opens BabyInfoActivity without the babyid and type extras the
			// head tap sends.
			startActivity(BabyInfoActivity.class, false);
			break;
		}
		super.onClick(v);
	}

	/**
	 * Copies five fields of the baby into MyApplication, with the id written last.
	 */
	private void setCurrentBaby(Baby item) {
		MyApplication.getInstance().setCurrentBabyName(item.getName());
		MyApplication.getInstance().setCurrentBabyBirthday(item.getBirthday());
		MyApplication.getInstance()
				.setCurrentBabyContact(item.getMain_contact());
		MyApplication.getInstance().setCurrentBabyRelation(
				item.getRelationship());
		MyApplication.getInstance().setCurrentBabyID(item.getBabyid());
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so changes made in screens opened from here appear on return.
		initBabyList();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Starts MainActivity, then lets the base back handling finish this screen.
		startActivity(MainActivity.class, true);
		super.onBackPressed();
	}
}
