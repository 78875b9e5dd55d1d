/*
 * Shows a paged, pull-to-refresh list of knowledge articles for the current baby, and lets the
 * user mark any article as a favourite. initView sets up the header, whose left and right buttons
 * open the classify and collection screens. initEvent builds the row adapter, which picks one of
 * several row layouts by how many images an article has. initData creates a paging callback that
 * fetches pages into that adapter and drives the empty view. Tapping a heart icon posts an add or
 * delete request; on success the item's flag is flipped and the adapter redraws the row.
 */
package com.cy.mmzl.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.CollectionActivity;
import com.cy.mmzl.activities.MotherClassifyActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.bean.Knowledge;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.KnowledgeCallBack;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.ImageUtils;
import com.cy.mmzl.view.EmptyView;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseFragment;
import com.fz.pulltorefresh.library.PullToRefreshListView;
import com.fz.utils.DensityUtils;
import com.fz.utils.ToastUtils;

/**
 * 知识
 */
public class KnowledgeFragment extends BaseFragment {

	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.title_back)
	private TextView mTitleBack;
	@ViewInject(id = R.id.title_right_tv)
	private TextView mRightView;
	@ViewInject(id = R.id.listview)
	private PullToRefreshListView mListview;
	@ViewInject(id = R.id.emptyview)
	private EmptyView mEmptyview;

	/**
	 * Created in initEvent and passed to the paging callback in initData, so initEvent must have
	 * run before initData builds that callback.
	 */
	private QuickAdapter<Knowledge> mAdapter;
	/**
	 * Fills mAdapter and mListview page by page. Its own loadResult override reaches back through
	 * this field to start loading again.
	 */
	private KnowledgeCallBack<Knowledge> mPublicType;
	/**
	 * One request helper shared by addCont and deleteCont.
	 */
	private MotherHttpReq httpReq;
	/**
	 * The heart icon listeners write title and url just before calling addCont, which reads them.
	 * date is written only on the delete path.
	 */
	private String title, url, date;
	

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means this call does not apply the root element's layout_
		// attributes.
		View view = inflater.inflate(R.layout.fragment_knowledge, null);
		return view;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		httpReq = new MotherHttpReq();
		mTitle.setText("妈妈推荐");
		mTitleBack.setText("分类");
		mRightView.setText("收藏");
		// Passing null for every position clears any compound drawables the layout gave the back
		// button, so only its text shows.
		Drawable drawable =null;
		mTitleBack.setCompoundDrawables(drawable, null, null, null);
		mRightView.setVisibility(View.VISIBLE);
		mTitleBack.setVisibility(View.VISIBLE);
		// The fragment is the click target for both header buttons; onClick below tells them apart
		// by view id.
		mTitleBack.setOnClickListener(this);
		mRightView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The left header button opens the classify screen with TYPE 1 and a Title extra only. No
		// Url is sent, unlike the article links in the rows.
		case R.id.title_back:
			Intent intent2=new Intent(getActivity(),MotherClassifyActivity.class);
			intent2.putExtra("Title", "分类");
			intent2.putExtra("TYPE", 1);
			startActivity(intent2);
			break;
		// The right header button opens the collection screen with a Title extra only.
		case R.id.title_right_tv:
			Intent intent=new Intent(getActivity(),CollectionActivity.class);
			intent.putExtra("Title", "收藏");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// convert runs on every row bind. Each listener, text and visibility is set again every
		// time, so a reused row view reflects only the item it now shows.
		mAdapter = new QuickAdapter<Knowledge>(getActivity(),R.layout.item_knewledge_list) {
			protected void convert(BaseAdapterHelper helper, final Knowledge item) {
				TextView knewledge1 = helper.getView(R.id.tv_knewledge1);
				TextView knewledge2 = helper.getView(R.id.tv_knewledge2);
				TextView knewledge3 = helper.getView(R.id.tv_knewledge3);
				TextView knewledge4 = helper.getView(R.id.tv_knewledge4);
				LinearLayout ll_knewledge1 = helper.getView(R.id.ll_knewledge1);
				LinearLayout ll_knewledge2 = helper.getView(R.id.ll_knewledge2);
				LinearLayout ll_knewledge3 = helper.getView(R.id.ll_knewledge3);
				LinearLayout ll_knewledge4 = helper.getView(R.id.ll_knewledge4);
				LinearLayout layoutimage = helper.getView(R.id.ll_knewledge_img);
				ImageView iv_knewledge_time_img1 =helper.getView(R.id.iv_knewledge_time_img1);
				ImageView iv_knewledge_time_img2 =helper.getView(R.id.iv_knewledge_time_img2);
				ImageView iv_knewledge_time_img3 =helper.getView(R.id.iv_knewledge_time_img3);
				ImageView iv_knewledge_time_img4 =helper.getView(R.id.iv_knewledge_time_img4);
				Log.i("item",item.getTitle());
				Log.i("item",item.getTag());
				Log.i("item",item.getReadnumber());
				Log.i("item",item.getDate());
				// All four heart icons share the same logic. An item whose iscollection is "1" is
				// removed from the collection; any other value adds it.
				iv_knewledge_time_img1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// date is set only here, on the remove path. The add branch
									// below sets just title and url, which is all addCont reads.
									if (item.getIscollection().equals("1")) {//清除收藏
										date = item.getDate();
										title = item.getTitle(); 
										url = item.getUrl();
										deleteCont(item);
									}else {//添加收藏
										title = item.getTitle(); 
										url = item.getUrl();
										addCont(item);
									}
								}
							});
				iv_knewledge_time_img2.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (item.getIscollection().equals("1")) {//清除收藏
										date = item.getDate();
										title = item.getTitle(); 
										url = item.getUrl();
										deleteCont(item);
									}else {//添加收藏
										title = item.getTitle(); 
										url = item.getUrl();
										addCont(item);
									}
								}
							});
				iv_knewledge_time_img3.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (item.getIscollection().equals("1")) {//清除收藏
										date = item.getDate();
										title = item.getTitle(); 
										url = item.getUrl();
										deleteCont(item);
									}else {//添加收藏
										title = item.getTitle(); 
										url = item.getUrl();
										addCont(item);
									}
								}
							});
				iv_knewledge_time_img4.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (item.getIscollection().equals("1")) {//清除收藏
										date = item.getDate();
										title = item.getTitle(); 
										url = item.getUrl();
										deleteCont(item);
									}else {//添加收藏
										title = item.getTitle(); 
										url = item.getUrl();
										addCont(item);
									}
								}
							});
				// Each of the four title views opens the article in MotherClassifyActivity,
				// passing its Url and Title.
				knewledge1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),MotherClassifyActivity.class);
						intent.putExtra("Url", item.getUrl());
						intent.putExtra("Title", item.getTitle());
						startActivity(intent);
					}
				});
				knewledge2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),MotherClassifyActivity.class);
						intent.putExtra("Url", item.getUrl());
						intent.putExtra("Title", item.getTitle());
						startActivity(intent);
					}
				});
				knewledge3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),MotherClassifyActivity.class);
						intent.putExtra("Url", item.getUrl());
						intent.putExtra("Title", item.getTitle());
						startActivity(intent);
					}
				});
				knewledge4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),MotherClassifyActivity.class);
						intent.putExtra("Url", item.getUrl());
						intent.putExtra("Title", item.getTitle());
						startActivity(intent);
					}
				});
								if (item.getImg() != null) {
									// The layout is picked by image count: 3 or more show block 1
									// with the image strip, 2 or 1 show block 3 with one right-hand
									// image, and 0 or null show block 4. Block 2 is always hidden.
									if (item.getImg().size() >= 3) {
										final ImageView imageView1 = helper.getView(R.id.iv_knewledge_img1);
										final ImageView imageView2 = helper.getView(R.id.iv_knewledge_img2);
										final ImageView imageView3 = helper.getView(R.id.iv_knewledge_img3);
										ll_knewledge1.setVisibility(View.VISIBLE);
										ll_knewledge2.setVisibility(View.GONE);
										ll_knewledge3.setVisibility(View.GONE);
										ll_knewledge4.setVisibility(View.GONE);
										layoutimage.setVisibility(View.VISIBLE);
										helper.setText(R.id.tv_knewledge1,item.getTitle());
										helper.setText(R.id.tv_knewledge_type1,item.getTag());
										helper.setText(R.id.tv_knewledge_read1,"阅读:"+item.getReadnumber());
										helper.setText(R.id.tv_knewledge_time1,item.getDate()+"   ");
										// The heart drawable follows iscollection: "0" shows
										// ic_like_n and any other value shows ic_like_p. After
										// addCont or deleteCont flips the flag, the redrawn row
										// shows the other icon.
										if (item.getIscollection().equals("0")) {
											helper.setImageResource(R.id.iv_knewledge_time_img1, R.drawable.ic_like_n);
										}else {
											helper.setImageResource(R.id.iv_knewledge_time_img1, R.drawable.ic_like_p);
										}
										// Each strip image is a third of the screen width, using
										// integer division, and 80 dp tall. For example, a 1080 px
										// screen gives 360 px per image, and 1081 px also gives
										// 360.
										int with=DensityUtils.getScreenW(getActivity());
										imageView1.setLayoutParams(new LinearLayout.LayoutParams(with/3,
												DensityUtils.dip2px(getActivity(),
														80)));
										imageView2.setLayoutParams(new LinearLayout.LayoutParams(with/3,
												DensityUtils.dip2px(getActivity(),
														80)));
										imageView3.setLayoutParams(new LinearLayout.LayoutParams(with/3,
												DensityUtils.dip2px(getActivity(),
														80)));
										// Indexes 0 to 2 are valid only because this branch
										// requires at least three images.
										ImageUtils.loadnetImage(helper.getView(R.id.iv_knewledge_img1), item.getImg().get(0));
										ImageUtils.loadnetImage(helper.getView(R.id.iv_knewledge_img2), item.getImg().get(1));
										ImageUtils.loadnetImage(helper.getView(R.id.iv_knewledge_img3), item.getImg().get(2));
										// Tapping anywhere on the image strip opens the same
										// article as the title does.
										layoutimage.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent=new Intent(getActivity(),MotherClassifyActivity.class);
												intent.putExtra("Url", item.getUrl());
												intent.putExtra("Title", item.getTitle());
												startActivity(intent);
											}
										});
									}
									// This check runs even after the three-image branch above.
									// That is harmless, because a list of three or more images
									// matches none of the tests that follow.
									if (item.getImg().size() == 2) {
										// A two-image item is drawn exactly like a one-image item:
										// block 3, with only the first image on the right.
										ImageView iv_knewledge_img_right = helper.getView(R.id.iv_knewledge_img_right);
										ll_knewledge1.setVisibility(View.GONE);
										ll_knewledge2.setVisibility(View.GONE);
										ll_knewledge3.setVisibility(View.VISIBLE);
										ll_knewledge4.setVisibility(View.GONE);
										layoutimage.setVisibility(View.GONE);
										helper.setText(R.id.tv_knewledge3,item.getTitle());
										helper.setText(R.id.tv_knewledge_type3,item.getTag());
										helper.setText(R.id.tv_knewledge_read3,"阅读:"+item.getReadnumber());
										helper.setText(R.id.tv_knewledge_time3,item.getDate()+" ");
										ImageUtils.loadnetImage(helper.getView(R.id.iv_knewledge_img_right), item.getImg().get(0));
										if (item.getIscollection().equals("0")) {
											helper.setImageResource(R.id.iv_knewledge_time_img3, R.drawable.ic_like_n);
										}else {
											helper.setImageResource(R.id.iv_knewledge_time_img3, R.drawable.ic_like_p);
										}
										iv_knewledge_img_right.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent=new Intent(getActivity(),MotherClassifyActivity.class);
												intent.putExtra("Url", item.getUrl());
												intent.putExtra("Title", item.getTitle());
												startActivity(intent);
											}
										});
									}
									// Only this test has an else, so the else runs for every size
									// except 1, including sizes 2 and 3 or more. The inner check
									// limits it to an empty list. For example, with size 2 the
									// branch above has already drawn the row and the else does
									// nothing.
									if (item.getImg().size() == 1) {
										ImageView iv_knewledge_img_right = helper.getView(R.id.iv_knewledge_img_right);
										ll_knewledge1.setVisibility(View.GONE);
										ll_knewledge2.setVisibility(View.GONE);
										ll_knewledge3.setVisibility(View.VISIBLE);
										ll_knewledge4.setVisibility(View.GONE);
										layoutimage.setVisibility(View.GONE);
										helper.setText(R.id.tv_knewledge3,item.getTitle());
										helper.setText(R.id.tv_knewledge_type3,item.getTag());
										helper.setText(R.id.tv_knewledge_read3,"阅读:"+item.getReadnumber());
										helper.setText(R.id.tv_knewledge_time3,item.getDate()+" ");
										ImageUtils.loadnetImage(helper.getView(R.id.iv_knewledge_img_right), item.getImg().get(0));
										if (item.getIscollection().equals("0")) {
											helper.setImageResource(R.id.iv_knewledge_time_img3, R.drawable.ic_like_n);
										}else {
											helper.setImageResource(R.id.iv_knewledge_time_img3, R.drawable.ic_like_p);
										}
										iv_knewledge_img_right.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent=new Intent(getActivity(),MotherClassifyActivity.class);
												intent.putExtra("Url", item.getUrl());
												intent.putExtra("Title", item.getTitle());
												startActivity(intent);
											}
										});
									}else {
										// An empty list uses block 4, the same text-only layout
										// the null case uses at the end.
										if (item.getImg().size()==0) {
											ll_knewledge1.setVisibility(View.GONE);
											ll_knewledge2.setVisibility(View.GONE);
											ll_knewledge3.setVisibility(View.GONE);
											ll_knewledge4.setVisibility(View.VISIBLE);
											layoutimage.setVisibility(View.GONE);
											helper.setText(R.id.tv_knewledge4,item.getTitle());
											helper.setText(R.id.tv_knewledge_type4,item.getTag());
											helper.setText(R.id.tv_knewledge_read4,"阅读:"+item.getReadnumber());
											helper.setText(R.id.tv_knewledge_time4,item.getDate()+"   ");
											if (item.getIscollection().equals("0")) {
												helper.setImageResource(R.id.iv_knewledge_time_img4, R.drawable.ic_like_n);
											}else {
												helper.setImageResource(R.id.iv_knewledge_time_img4, R.drawable.ic_like_p);
											}
										}
									}
								} else {
									ll_knewledge1.setVisibility(View.GONE);
									ll_knewledge2.setVisibility(View.GONE);
									ll_knewledge3.setVisibility(View.GONE);
									ll_knewledge4.setVisibility(View.VISIBLE);
									layoutimage.setVisibility(View.GONE);
									helper.setText(R.id.tv_knewledge4,item.getTitle());
									helper.setText(R.id.tv_knewledge_type4,item.getTag());
									// The read-count prefix here differs from the one the image
									// branches use.
									helper.setText(R.id.tv_knewledge_read4,"阅读数："+item.getReadnumber());
									helper.setText(R.id.tv_knewledge_time4,item.getDate()+"   ");
									if (item.getIscollection().equals("0")) {
										helper.setImageResource(R.id.iv_knewledge_time_img4, R.drawable.ic_like_n);
									}else {
										helper.setImageResource(R.id.iv_knewledge_time_img4, R.drawable.ic_like_p);
									}
								}
							}
			};
		// The list starts empty; rows appear once the callback created in initData delivers a page
		// into this adapter.
		mListview.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		super.initData();
		// The request carries the current baby's id and birthday, both read from MyApplication.
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		params.put("birthday",MyApplication.getInstance().getCurrentBabyBirthday());
		Log.i("params",""+params);
		// The callback gets the list URL, the adapter to fill and the list view, and reports each
		// load outcome through loadResult.
		mPublicType = new KnowledgeCallBack<Knowledge>(getActivity(),
				"http://api.example/mmzl/v1/getknowledgelist", mAdapter, mListview) {
			@Override
			public void loadResult(int resultMode) {
				super.loadResult(resultMode);
				// Mode 1 sets the empty view to mode 1. Mode 2 sets mode 2 and makes a tap on the
				// empty view call firstLoading. Mode 3 hides the empty view if it is visible. Any
				// other value gets only the superclass handling.
				switch (resultMode) {
				case 1:
					mEmptyview.setMode(1);
					break;
				case 2:
					mEmptyview.setMode(2);
					mEmptyview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// This reads the field, which has already been assigned: loadResult
							// can only run after startLoading, and that is called after the
							// assignment.
							mPublicType.firstLoading();
						}
					});
					break;
				case 3:
					if (mEmptyview.getVisibility() == View.VISIBLE) {
						mEmptyview.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
		mPublicType.setParams(params);
		// Paging is configured before startLoading. Page number and size go out under the keys
		// page and pagesize, with 10 items per page.
		mPublicType.setPageParams("page");
		mPublicType.setPageSizeParams("pagesize");
		mPublicType.setPageSize(10);
		mPublicType.startLoading();
	}
	
	
	/**
	 * Builds the request from the title and url fields, not from data, so the caller must set them
	 * first. data is used only to flip its flag once the request succeeds.
	 */
	public void addCont(final Knowledge data) {
		JSONParams params = new JSONParams(true);
		params.put("title",title);
		params.put("url",url);
		Log.i("params", "" + params);
		httpReq.post("http://api.example/mmzl/v1/addonecollection", params,
				new MotherCallBack<Knowledge>(getActivity()) {
					
					@Override
					public void onSuccess(
							FzHttpResponse<Knowledge> response) {
						super.onSuccess(response);
						// Only flag "0" counts as success. The item is then marked "1" and update
						// redraws its row, which swaps the heart drawable. Any other flag leaves
						// the item and its icon as they were.
						if (response.getFlag().equals("0")) {
							ToastUtils.showShortToast("收藏成功");
							data.setIscollection("1");
							mAdapter.update(data);
						}
					}
				});
	}
	
	/**
	 * Unlike addCont, this reads title and url from data itself rather than from the fields. The
	 * date key is sent as an empty string, not the date the listener stored.
	 */
	public void deleteCont(final Knowledge data) {
		JSONParams params = new JSONParams(true);
		params.put("title", data.getTitle());
		params.put("url", data.getUrl());
		params.put("date", "");
		Log.i("params", "" + params);
		httpReq.post("http://api.example/mmzl/v1/deleteonecollection", params,
				new MotherCallBack<Knowledge>(getActivity()) {
					
					@Override
					public void onSuccess(
							FzHttpResponse<Knowledge> response) {
						super.onSuccess(response);
						// On flag "0" the item is marked "0" and redrawn, so its heart icon
						// switches back to ic_like_n. Any other flag changes nothing.
						if (response.getFlag().equals("0")) {
							ToastUtils.showShortToast("取消收藏成功");
							data.setIscollection("0");
							mAdapter.update(data);
						}
					}
				});
	}

}
