package com.cy.mmzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.cy.mmzl.activities.LoginActivity;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
	/** The intro pages; a tap on the last one opens the login screen, with nobody logged in. */
	@Test
	public void introLeadsToLogin() {
		WelcomeActivity w = AppRun.start(WelcomeActivity.class);
		ViewPager pager = w.findViewById(R.id.loading_pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		AppRun.idle();
		AppRun.click(pager.getChildAt(0));
		assertTrue(w.isFinishing());
		assertEquals(0, AppRun.follow(w, LoginActivity.class).getIntent().getIntExtra("type", -1));
	}

	/** Logging in stores the session and opens the main screen; the intro then leads there. */
	@Test
	public void loginThenIntroLeadsToMain() {
		String phone = AppRun.newPhone();
		MainActivity main = AppRun.login(phone);
		assertEquals(phone, MyApplication.getInstance().getCurrentMobile());
		assertTrue(MyApplication.getInstance().isLogin());
		WelcomeActivity w = AppRun.start(WelcomeActivity.class);
		ViewPager pager = w.findViewById(R.id.loading_pager);
		pager.setCurrentItem(2);
		AppRun.idle();
		AppRun.click(pager.getChildAt(0));
		AppRun.follow(w, MainActivity.class);
	}
}
