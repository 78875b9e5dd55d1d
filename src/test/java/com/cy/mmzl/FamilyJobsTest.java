/*
 * Checks the family screens reached from the 更多 tab. They cover seeing a baby's family, inviting a
 * relative by phone, accepting that invitation from a push, removing a member, and a member's
 * growth page after the baby is deleted. family first builds server state: it registers phones,
 * adds a baby and links each member through addfamily and addfamilyconfirm. It keeps the main
 * contact's session in mainSession; familyScreen then logs in as one phone and opens the family
 * screen. Checks read views, toasts and dialogs, and cross-check the server through familyOf and
 * babies.
 */
package com.cy.mmzl;

import static com.cy.mmzl.AppRun.call;
import static com.cy.mmzl.AppRun.click;
import static com.cy.mmzl.AppRun.dialogButton;
import static com.cy.mmzl.AppRun.text;
import static com.cy.mmzl.AppRun.toast;
import static com.cy.mmzl.AppRun.type;
import static com.cy.mmzl.AppRun.waitFor;
import static com.cy.mmzl.BabyJobsTest.addBaby;
import static com.cy.mmzl.BabyJobsTest.app;
import static com.cy.mmzl.BabyJobsTest.babies;
import static com.cy.mmzl.BabyJobsTest.dialogWith;
import static com.cy.mmzl.BabyJobsTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cy.mmzl.activities.AddConfirmActivity;
import com.cy.mmzl.activities.AddFamilyActivity;
import com.cy.mmzl.activities.AddOtherFamilyActivity;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MyBabyActivity;
import com.cy.mmzl.activities.RemoveRelationshipActivity;
import com.cy.mmzl.activities.WetHealthActivity;
import com.cy.mmzl.fragment.AlertHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
	/**
	 * Session of the last main contact registered by family. growthPageOfDeletedBaby uses it to
	 * act as that user while another phone is logged in.
	 */
	static String mainSession;

	/** Set-up: a baby of `main` (as `relation`), and each further (phone, relation) pair linked to it. */
	static String family(String main, String relation, String... members) {
		String s = mainSession = AppRun.register(main), id = addBaby(s, "小米", "男", "2025-06-01", relation);
		// members is read in pairs, such as (grandma, "奶奶"); an odd length throws
		// ArrayIndexOutOfBoundsException at members[i + 1].
		for (int i = 0; i < members.length; i += 2) {
			String m = AppRun.register(members[i]);
			call("addfamily", s, "babyid", id, "account", members[i], "relationship", members[i + 1]);
			// Each member accepts with confirm "1", and flag "0" is the expected success.
			assertEquals("0", call("addfamilyconfirm", m, "babyid", id, "confirm", "1").getString("flag"));
		}
		return id;
	}

	/** Logs in (the single baby becomes current) and opens 更多 → 添加家人. */
	static AddFamilyActivity familyScreen(String phone) {
		MainActivity main = AppRun.login(phone);
		// With a single baby the app picks it as current, and the family screen needs that before
		// it can load.
		waitFor(() -> !app().getCurrentBabyID().isEmpty());
		BabyJobsTest.tab(main, 4);
		click(main, R.id.add_family);
		AddFamilyActivity f = AppRun.follow(main, AddFamilyActivity.class);
		// Waits for either member rows or the invite area. A member who is not the main contact
		// gets no invite area and may have no rows.
		waitFor(() -> ((ListView) f.findViewById(R.id.listview_added)).getAdapter().getCount() > 0
				|| f.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
		return f;
	}

	static View member(AddFamilyActivity f, int i) {
		ListView lv = f.findViewById(R.id.listview_added);
		// Builds row i fresh from the adapter with no view to reuse, so its text can be read
		// whatever the list has laid out.
		return lv.getAdapter().getView(i, null, lv);
	}

	static JSONArray familyOf(String babyid) {
		return server("getfamily", babyid).getJSONArray("data");
	}

	/** Job 6: the main contact sees the parents' places and the other members; a member who is not sees no invite area. */
	@Test
	public void seeFamily() {
		String me = AppRun.newPhone(), grandma = AppRun.newPhone();
		family(me, "爸爸", grandma, "奶奶");
		AddFamilyActivity f = familyScreen(me);
		assertEquals("家庭成员", text(f, R.id.title));
		assertEquals(View.VISIBLE, f.findViewById(R.id.remark_ba).getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.scroll).getVisibility());
		// The main contact fills the father place, so the list holds only grandma.
		assertEquals(1, ((ListView) f.findViewById(R.id.listview_added)).getAdapter().getCount());
		assertEquals("奶奶", text(member(f, 0), R.id.add_who));
		assertEquals("电话：" + grandma, text(member(f, 0), R.id.add_phone));

		// Grandma, not the main contact, gets no invite area. The empty mother place only toasts
		// and opens nothing.
		AddFamilyActivity g = familyScreen(grandma);
		assertEquals(View.GONE, g.findViewById(R.id.scroll).getVisibility());
		click(g, R.id.tab_mather);
		assertEquals("宝宝还没有添加妈妈", toast());
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	/** Job 7: an invitation by relation and phone; the invitee gets it by push and agrees. */
	@Test
	public void inviteMember() {
		String me = AppRun.newPhone(), grandpa = AppRun.newPhone();
		String id = family(me, "妈妈");
		AppRun.register(grandpa);
		AddFamilyActivity f = familyScreen(me);
		click(f, R.id.grandpa1);
		AddOtherFamilyActivity add = AppRun.follow(f, AddOtherFamilyActivity.class);
		assertEquals("爷爷", text(add, R.id.add_relationship));
		assertFalse(add.findViewById(R.id.add_relationship).isEnabled());
		type(add, R.id.add_tel, grandpa);
		click(add, R.id.add_btn);
		assertEquals("添加成功", text(dialogWith(R.id.filter_item_text), R.id.filter_item_text));
		// Runs 2 seconds of main-looper time, so the close that follows the success dialog can
		// happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(add.isFinishing());

		AppRun.login(grandpa);
		// Exactly one push is delivered as notification-opened. The activity the app starts in
		// response is then launched from that intent.
		assertEquals(1, AppRun.deliverPushes(grandpa, JPushInterface.ACTION_NOTIFICATION_OPENED));
		AddConfirmActivity confirm = AppRun.start(AddConfirmActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("收到关联邀请", text(confirm, R.id.dialog_title));
		assertTrue(text(confirm, R.id.dialog_message).contains("爷爷"));
		click(confirm, R.id.dialog_positive);
		waitFor(confirm::isFinishing);
		// After agreeing, grandpa's first baby is the invited one, as 爷爷 and not main contact
		// ("0").
		JSONObject baby = babies().getJSONObject(0);
		assertEquals(id, baby.getString("babyid"));
		assertEquals("爷爷", baby.getString("relationship"));
		assertEquals("0", baby.getString("main_contact"));
	}

	/** Job 7's checks, in their order; an unregistered number is refused by the server. */
	@Test
	public void inviteChecks() {
		String me = AppRun.newPhone();
		String id = family(me, "妈妈");
		AddFamilyActivity f = familyScreen(me);
		click(f, R.id.about_others);
		AddOtherFamilyActivity add = AppRun.follow(f, AddOtherFamilyActivity.class);
		// Each step fills both fields and expects its toast: missing relation, missing phone,
		// 7-digit number, own number.
		String[][] steps = { { "", "", "请输入与宝宝的关系" }, { "舅舅", "", "请输入手机号" },
				{ "舅舅", "1391234", "请输入正确的11位手机号" }, { "舅舅", me, "不能添加自己的手机号" } };
		for (String[] s : steps) {
			type(add, R.id.add_relationship, s[0]);
			type(add, R.id.add_tel, s[1]);
			click(add, R.id.add_btn);
			assertEquals(s[2], toast());
		}
		// The relation 舅舅 stays from the last step, and the new phone was never registered.
		type(add, R.id.add_tel, AppRun.newPhone());
		click(add, R.id.add_btn);
		assertEquals("该手机号尚未注册，请先邀请对方注册", text(dialogWith(R.id.filter_item_text), R.id.filter_item_text));
		assertFalse(add.isFinishing());
		// Nothing was added, so the family still holds only the main contact.
		assertEquals(1, familyOf(id).size());
	}

	/** Job 8: a member's row opens their page, where the main contact removes them; the family screen follows. */
	@Test
	public void viewAndRemoveMember() {
		String me = AppRun.newPhone(), grandma = AppRun.newPhone();
		String id = family(me, "爸爸", grandma, "奶奶");
		AddFamilyActivity f = familyScreen(me);
		click(f, R.id.tab_father);
		// The main contact's own place opens a page titled 主要联系人 with no remove button.
		RemoveRelationshipActivity self = AppRun.follow(f, RemoveRelationshipActivity.class);
		assertEquals("主要联系人", text(self, R.id.title));
		assertEquals(View.GONE, self.findViewById(R.id.add_btn).getVisibility());

		ListView lv = f.findViewById(R.id.listview_added);
		lv.performItemClick(member(f, 0), 0, 0);
		RemoveRelationshipActivity page = AppRun.follow(f, RemoveRelationshipActivity.class);
		assertEquals("奶奶", text(page, R.id.add_relationship));
		assertEquals(grandma, text(page, R.id.add_tel));
		click(page, R.id.add_btn);
		dialogButton(R.id.dialog_positive);
		waitFor(page::isFinishing);
		assertEquals("已解除关联", toast());
		// The server is back to the main contact alone, and the list empties once the screen
		// reloads.
		assertEquals(1, familyOf(id).size());
		waitFor(() -> lv.getAdapter().getCount() == 0);
	}

	/** Job 9 for a member whose baby the main contact has deleted meanwhile: told so, and sent to the baby list; the growth screen, then without a baby, still switches to weight. */
	@Test
	public void growthPageOfDeletedBaby() {
		String me = AppRun.newPhone(), grandma = AppRun.newPhone();
		String id = family(me, "妈妈", grandma, "奶奶");
		MainActivity main = AppRun.login(grandma);
		waitFor(() -> !app().getCurrentBabyID().isEmpty());
		BabyJobsTest.tab(main, 2);
		// The main contact deletes the baby while grandma's app still holds it as current.
		call("deletebaby", mainSession, "babyid", id);
		click(((ViewGroup) AlertHomeFragment.instance.getView().findViewById(R.id.widget)).getChildAt(3));
		waitFor(() -> "该宝宝已被移除".equals(toast()));
		// The app clears its current baby and sends the user to MyBabyActivity.
		assertEquals("", app().getCurrentBabyID());
		assertEquals(MyBabyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		WetHealthActivity w = AppRun.start(WetHealthActivity.class);
		waitFor(() -> "请先选择宝宝".equals(toast()));
		// Even with no baby, child 1 of the widget still switches the screen to weight.
		click(((ViewGroup) w.findViewById(R.id.widget)).getChildAt(1));
		assertEquals("体重（kg）", text(w, R.id.height_state));
	}
}
