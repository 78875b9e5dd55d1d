/*
 * Lists the rings of one type in a single-choice list whose checked row follows mRing. Tapping a
 * row or its checkbox goes through select, which moves the check and plays that ring, with one
 * MediaPlayer at a time. The commit button returns the choice, and onDestroy releases the player.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Ring;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;

/**
 * Picks a ring: "TYPE" 0 lists the wet-alert voices, 1 the alarm rings; "RING" is the current id.
 * A tap plays the ring; the commit button returns "RING" (id) and "NAME".
 */
public class SelectRingActivity extends MotherActivity {
	@ViewInject(id = R.id.listview_home)
	private ListView mDisplay;
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.title_back)
	private TextView mTitleBack;
	@ViewInject(id = R.id.title_right_img, click = "onClick")
	private ImageView mTitleRgt;

	private QuickAdapter<Ring> mAdapter;
	/**
	 * Id of the checked ring. It starts from the RING extra and may be null, in which case no row
	 * is checked.
	 */
	private String mRing;
	private MediaPlayer mPlayer;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_withrefresh);
		mRing = getIntent().getStringExtra("RING");
	}

	@Override
	protected void initView() {
		mTitle.setText("选择铃声");
		mTitleBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancle, 0, 0, 0);
		mTitleRgt.setImageResource(R.drawable.ic_commit);
		mAdapter = new QuickAdapter<Ring>(this, R.layout.item_family) {
			@Override
			protected void convert(BaseAdapterHelper helper, final Ring item) {
				helper.setText(R.id.relation, item.getName());
				helper.setVisible(R.id.relation_account, false);
				CheckBox chk = helper.getView(R.id.relation_chk);
				// A focusable checkbox inside a list row would take the row's clicks. It is made
				// non-focusable and given its own listener that also calls select.
				chk.setFocusable(false);
				// Rebound on every redraw, so after select changes mRing and notifies the adapter,
				// only the matching row stays checked.
				chk.setChecked(item.getRing().equals(mRing));
				chk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						select(item);
					}
				});
			}
		};
		mDisplay.setAdapter(mAdapter);
		mAdapter.replaceAll(Ring.getRings(getIntent().getIntExtra("TYPE", 0)));
		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(mAdapter.getItem(position));
			}
		});
	}

	private void select(Ring ring) {
		mRing = ring.getRing();
		mAdapter.notifyDataSetChanged();
		// The previous player is released first, so quick taps never leave two rings playing.
		stop();
		mPlayer = MediaPlayer.create(this, ring.getResId());
		// MediaPlayer.create returns null when the resource cannot be prepared. Then nothing
		// plays, but the selection has still changed.
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	private void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_right_img) {
			// With no ring chosen, the screen closes without setting a result, so the caller sees
			// a cancel.
			if (!TextUtils.isEmpty(mRing)) {
				Intent intent = new Intent();
				intent.putExtra("RING", mRing);
				intent.putExtra("NAME", Ring.getNameById(mRing));
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}
}
