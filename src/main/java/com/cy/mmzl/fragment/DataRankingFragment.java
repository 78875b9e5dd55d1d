/*
 * Shows one baby's profile and activity ranking. initView builds the HTTP helper and progress
 * dialog, then getBabyMessage posts GETBABY for the current baby id and fills the name, age, sex
 * icon and photo. initData posts GETRANK for the same id and fills the activity counts, the level
 * label, a row of level icons built from the numeric level, and the surpass percentage drawn as
 * digit images. initData uses the httpReq created in initView, so it must not run before initView.
 * Each reply returns at once if the fragment is no longer added, and only a flag of "0" changes
 * the views.
 */
package com.cy.mmzl.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.bean.Baby;
import com.cy.mmzl.bean.BabyPhoto;
import com.cy.mmzl.bean.BabyRankData;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.AgeUtils;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.ImageUtils;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseFragment;
import com.fz.pop.FzProgressDialog;
import com.fz.utils.DensityUtils;

public class DataRankingFragment extends BaseFragment{
	/**
	 * Holds the profile from the last successful GETBABY reply; it is set and read only inside
	 * that reply's handler.
	 */
	private Baby baby;
	private MotherHttpReq httpReq;// 网络
	private FzProgressDialog mDialog; // 等待对话框
	private BabyPhoto babyPhoto;// 宝贝的照片
	@ViewInject(id = R.id.tv_data_ranking_upgrade)
	private TextView mTvDataRankingUpgrade;

	@ViewInject(id = R.id.tv_data_ranking_next_upgrade)
	private TextView mTvDataRankingNextUpgrade;

	@ViewInject(id = R.id.tv_data_ranking_grade_number)
	private TextView mTvDataRankingGradeNumber;

	@ViewInject(id = R.id.tv_data_ranking_beibi_name)
	private TextView mTvDataRankingBeibiName;

	@ViewInject(id = R.id.tv_data_ranking_beibi_age)
	private TextView mTvDataRankingBeibiAge;

	@ViewInject(id = R.id.iv_baby_sex)
	private ImageView mBabySex;


	@ViewInject(id = R.id.iv_data_ranking_img)
	private ImageView mIvDataRankingImg;

	/**
	 * The three digit slots for the percentage: slot 0 is shown only for 100, slot 1 takes the
	 * tens digit and slot 2 the units digit.
	 */
	@ViewInject(id = R.id.tv_data_surpass0)
	private ImageView mTvDataSurpass0;

	@ViewInject(id = R.id.tv_data_surpass1)
	private ImageView mTvDataSurpass1;

	@ViewInject(id = R.id.tv_data_surpass12)
	private ImageView mTvDataSurpass2;

	@ViewInject(id = R.id.tv_data_surpass3)
	private ImageView mTvDataSurpass3;
	
	/**
	 * Set visible only after a successful rank reply has been drawn.
	 */
	@ViewInject(id = R.id.ll_show_ranking)
	private LinearLayout mLLshow_ranking;
	
	//等级容器
	@ViewInject(id = R.id.ll_level)
	private LinearLayout mlLevel;
	
	//0级
	@ViewInject(id = R.id.tv_level_zero)
	private TextView mlLevelzero;

	@Override
	protected View inflaterView(LayoutInflater mInflater, ViewGroup container,
			Bundle bundle) {
		// With a null parent, the root's layout_* attributes have no container to resolve against.
		return mInflater.inflate(R.layout.fragment_data_ranking, null);
	}

	@Override
	protected void initView(View v) {
		// The same request helper serves both the GETBABY call below and the GETRANK call in
		// initData.
		httpReq = new MotherHttpReq();
		mDialog = new FzProgressDialog(getActivity());
		getBabyMessage();
	}

	public void getBabyMessage() {
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		Log.i("params", "" + params);
		// The callback receives mDialog, and the handlers below dismiss it themselves.
		httpReq.post(Config.GETBABY, params,
				new MotherCallBack<Baby>(getActivity(), mDialog) {

					@Override
					public void onSuccess(FzHttpResponse<Baby> t) {
						super.onSuccess(t);
						// A reply that comes after the screen was left has no views to fill.
						if (!isAdded()) {
							return;
						}
						// Any flag other than "0" leaves every view unchanged, and this branch
						// then does not dismiss the dialog.
						if (t.getFlag().equals("0")) {
							baby = t.getData();
							mTvDataRankingBeibiName.setText(baby.getName());
							mTvDataRankingBeibiAge.setText(AgeUtils
									.getAge(baby.getBirthday()));
							mTvDataRankingBeibiName.setText(baby.getName());
							// Any sex value other than exactly "男" gets the female icon.
							if (baby.getSex().equals("男")) {
								mBabySex.setImageResource(R.drawable.ic_male);
							} else {
								mBabySex.setImageResource(R.drawable.ic_female);
							}

							// An empty or null URL sets the favicon directly; otherwise the
							// circular loader gets the URL and ic_favicon as well.
							if (TextUtils.isEmpty(baby.getPhoto_url())) {
								mIvDataRankingImg
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.ic_favicon));
							} else {
								ImageUtils.loadCicleImage(mIvDataRankingImg,
										baby.getPhoto_url(),
										R.drawable.ic_favicon);
							}
							mDialog.dismissProgress();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Failure only closes the dialog and leaves the views as they were.
						mDialog.dismissProgress();
					}

				});

	}

	@Override
	protected void initData() {
		// The dialog is rebuilt here, so the rank callback below gets this new instance rather
		// than the one from initView.
		mDialog = new FzProgressDialog(getActivity());
		super.initData();
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		Log.i("params", "" + params);
		httpReq.post(Config.GETRANK, params,
				new MotherCallBack<BabyRankData>(getActivity(), mDialog) {

					@Override
					public void onSuccess(FzHttpResponse<BabyRankData> t) {
						super.onSuccess(t);
						if (!isAdded()) {
							return;
						}
						if (t.getFlag().equals("0")) {
							BabyRankData babyRankData = t.getData();
							// Html.fromHtml renders the count in #EF71A1 between the label and the
							// unit "次".
							mTvDataRankingUpgrade.setText(Html
									.fromHtml("硬件活跃次数："
											+ "<font color=#EF71A1>"
											+ babyRankData.getActivetimes()
											+ "</font>" + "次"));
							mTvDataRankingNextUpgrade.setText(Html
									.fromHtml("距下次升级还需："
											+ "<font color=#EF71A1>"
											+ babyRankData.getNextlevel()
											+ "</font>" + "次"));
							mTvDataRankingGradeNumber.setText("lv"+ babyRankData.getLevel());
							
							// 每64级一个皇冠，16级一个太阳，4级一个月亮，余下为星星
							int	levelnum=Integer.parseInt(babyRankData.getLevel());
							int crown=levelnum/64;
							int sun =(levelnum%64)/16;
							int moon=((levelnum%64)%16)/4;
							int star=(((levelnum%64)%16)%4);
							// Clearing first stops a repeated reply from appending a second set of
							// icons.
							mlLevel.removeAllViews();
							// Level 0 shows the zero label instead of an empty icon row.
							if(levelnum!=0){
								mlLevel.setVisibility(View.VISIBLE);
								mlLevelzero.setVisibility(View.GONE);
							
							
							for(int i=0;i<crown;i++){
								ImageView imageViewcrown = new ImageView(getActivity());
								imageViewcrown.setImageResource( R.drawable.ic_vip);
								// Crowns, moons and stars get 1dp of top padding; suns get none.
								imageViewcrown.setPadding(DensityUtils.dip2px(getActivity(), 2), DensityUtils.dip2px(getActivity(), 1), DensityUtils.dip2px(getActivity(), 2), 0);
								mlLevel.addView(imageViewcrown);
							}
							
							
							
							for(int i=0;i<sun;i++){
								ImageView imageViewsun = new ImageView(getActivity());
								imageViewsun.setImageResource( R.drawable.ic_sun);
								imageViewsun.setPadding(DensityUtils.dip2px(getActivity(), 2), 0, DensityUtils.dip2px(getActivity(), 2), 0);
								mlLevel.addView(imageViewsun);
							}
							
							
							for(int i=0;i<moon;i++){
								ImageView imageViewmoon = new ImageView(getActivity());
								imageViewmoon.setImageResource( R.drawable.ic_moon);
								imageViewmoon.setPadding(DensityUtils.dip2px(getActivity(), 2), DensityUtils.dip2px(getActivity(), 1), DensityUtils.dip2px(getActivity(), 2), 0);
								mlLevel.addView(imageViewmoon);
							}
							
							for(int i=0;i<star;i++){
								ImageView imageViewstar = new ImageView(getActivity());
								imageViewstar.setImageResource( R.drawable.ic_stars);
								imageViewstar.setPadding(DensityUtils.dip2px(getActivity(), 2), DensityUtils.dip2px(getActivity(), 1), DensityUtils.dip2px(getActivity(), 2), 0);
								mlLevel.addView(imageViewstar);
							}
							}else{
								mlLevelzero.setVisibility(View.VISIBLE);
								mlLevel.setVisibility(View.GONE);
							}

							// A percent such as " 87% " is trimmed and stripped of "%" to give 87;
							// any other non-digit text makes parseInt throw.
							String baifenbi = babyRankData.getPercent().trim()
									.replace("%", "");
							int baifenbiint = Integer.parseInt(baifenbi);
							// Reset to the two-digit layout before the branches below adjust it.
							mTvDataSurpass0.setVisibility(View.GONE);
							mTvDataSurpass1.setVisibility(View.VISIBLE);
							// Under 10 only the units slot shows; for example 7 hides slot 1 and
							// gives slot 2 number_last_7.
							if (baifenbiint < 10) {
								mTvDataSurpass1.setVisibility(View.GONE);
								if (baifenbiint == 0) {
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_0);
								}
								if (baifenbiint == 1) {
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_1);
								}
								if (baifenbiint == 2) {
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_2);
								}
								if (baifenbiint == 3) {
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_3);
								}
								if (baifenbiint == 4) {
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_4);
								}

								if (baifenbiint == 5) {
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_5);
								}
								if (baifenbiint == 6) {
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_6);
								}
								if (baifenbiint == 7) {
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_7);
								}
								if (baifenbiint == 8) {
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_8);
								}
								if (baifenbiint == 9) {
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_9);
								}
							} else {
								// 100 uses all three slots: slot 0 becomes visible and slots 1 and
								// 2 both get number_last_0.
								if (baifenbiint == 100) {
									mTvDataSurpass0
											.setVisibility(View.VISIBLE);
									mTvDataSurpass1
											.setBackgroundResource(R.drawable.number_last_0);
									mTvDataSurpass2
											.setBackgroundResource(R.drawable.number_last_0);
								} else {

									// For 10 to 99 the tens digit comes from /10 and picks a
									// number_first image, and the units digit comes from %10 and
									// picks a number_last image. For example 87 gives
									// number_first_8 and number_last_7. Values with no matching
									// branch, such as negatives or numbers above 100, keep
									// whatever backgrounds the slots already had.
									if (baifenbiint / 10 == 1) {
										mTvDataSurpass1
												.setBackgroundResource(R.drawable.number_first_1);
									}
									if (baifenbiint / 10 == 2) {
										mTvDataSurpass1
												.setBackgroundResource(R.drawable.number_first_2);
									}
									if (baifenbiint / 10 == 3) {
										mTvDataSurpass1
												.setBackgroundResource(R.drawable.number_first_3);
									}
									if (baifenbiint / 10 == 4) {
										mTvDataSurpass1
												.setBackgroundResource(R.drawable.number_first_4);
									}
									if (baifenbiint / 10 == 5) {
										mTvDataSurpass1
												.setBackgroundResource(R.drawable.number_first_5);
									}
									if (baifenbiint / 10 == 6) {
										mTvDataSurpass1
												.setBackgroundResource(R.drawable.number_first_6);
									}
									if (baifenbiint / 10 == 7) {
										mTvDataSurpass1
												.setBackgroundResource(R.drawable.number_first_7);
									}
									if (baifenbiint / 10 == 8) {
										mTvDataSurpass1
												.setBackgroundResource(R.drawable.number_first_8);
									}
									if (baifenbiint / 10 == 9) {
										mTvDataSurpass1
												.setBackgroundResource(R.drawable.number_first_9);
									}

									if (baifenbiint % 10 == 0) {
										mTvDataSurpass2
												.setBackgroundResource(R.drawable.number_last_0);
									}
									if (baifenbiint % 10 == 1) {
										mTvDataSurpass2
												.setBackgroundResource(R.drawable.number_last_1);
									}
									if (baifenbiint % 10 == 2) {
										mTvDataSurpass2
												.setBackgroundResource(R.drawable.number_last_2);
									}
									if (baifenbiint % 10 == 3) {
										mTvDataSurpass2
												.setBackgroundResource(R.drawable.number_last_3);
									}
									if (baifenbiint % 10 == 4) {
										mTvDataSurpass2
												.setBackgroundResource(R.drawable.number_last_4);
									}

									if (baifenbiint % 10 == 5) {
										mTvDataSurpass2
												.setBackgroundResource(R.drawable.number_last_5);
									}
									if (baifenbiint % 10 == 6) {
										mTvDataSurpass2
												.setBackgroundResource(R.drawable.number_last_6);
									}
									if (baifenbiint % 10 == 7) {
										mTvDataSurpass2
												.setBackgroundResource(R.drawable.number_last_7);
									}
									if (baifenbiint % 10 == 8) {
										mTvDataSurpass2
												.setBackgroundResource(R.drawable.number_last_8);
									}
									if (baifenbiint % 10 == 9) {
										mTvDataSurpass2
												.setBackgroundResource(R.drawable.number_last_9);
									}
								}

							}

							// The dialog is dismissed and the ranking block is revealed only after
							// every view above has been filled.
							mDialog.dismissProgress();

							mLLshow_ranking.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed rank request keeps the ranking block in its current state and
						// only closes the dialog.
						mDialog.dismissProgress();
					}

				});

	}

}
