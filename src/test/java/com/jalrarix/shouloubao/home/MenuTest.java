/*
 * Robolectric tests of the home menu: each builds MenuActivity for a user installed in the app,
 * reads grid cells through TestSupport helpers, clicks entries and checks which activity the
 * shadow recorded as started. The grid, label and opened helpers are shared by all tests. The user
 * must be set before the activity is built, because the grid's entries and their click behaviour
 * follow u_type and u_activated.
 */
package com.jalrarix.shouloubao.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.jalrarix.core.action.ActionTag;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.tool.LoanCalActivity;
import com.jalrarix.shouloubao.ui.HomeMenu;
import com.jalrarix.shouloubao.ui.MenuActivity;
import com.jalrarix.shouloubao.ui.buildmanager.BuildManagerActivity;
import com.jalrarix.shouloubao.ui.custommanger.CustomManagerActivity;
import com.jalrarix.shouloubao.ui.im.TalkActivity;
import com.jalrarix.shouloubao.ui.score.ActivitiesActivity;
import com.jalrarix.shouloubao.ui.setting.SettingsActivity;
import com.jalrarix.shouloubao.ui.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Drains the main looper first so that posted adapter updates land before the grid is read; it
	 * is called again before each click for the same reason.
	 */
	private static GridView grid(MenuActivity menu) {
		ShadowLooper.idleMainLooper();
		return (GridView) menu.findViewById(R.id.menu_grid);
	}

	private static String label(MenuActivity menu, int i) {
		return TestSupport.text(TestSupport.homeCell(menu, i), R.id.home_item_content);
	}

	/**
	 * Pops the next started intent from the shadow's queue, so each call consumes one start; null
	 * means no activity was started, which the tests read as a blocked entry.
	 */
	private static String opened(MenuActivity menu) {
		Intent next = shadowOf(menu).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The message-box badge is checked with real messages in ChatTest. */
	@Test
	public void homeShowsGridAndMarkerAndOpensEachEntry() throws Exception {
		TestSupport.consultant("首页甲");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The new-activities marker on cell 6 is set asynchronously, so the test waits for it
		// before checking the grid.
		TestSupport.until(() -> TestSupport.homeCell(menu, 6).findViewById(R.id.new_activities).getVisibility() == View.VISIBLE);
		// names and screens are parallel arrays in grid order: the cell at index i must show
		// names[i] and open screens[i].
		int[] names = { R.string.text_home_customer_management, R.string.text_home_message_box, R.string.text_home_house_management,
				R.string.text_home_personal, R.string.text_home_mortgage, R.string.text_home_setting, R.string.text_home_activities };
		Class<?>[] screens = { CustomManagerActivity.class, TalkActivity.class, BuildManagerActivity.class, UserProfileActivity.class,
				LoanCalActivity.class, SettingsActivity.class, ActivitiesActivity.class };
		// Seven entries fit on a single pager page, since pages hold eight.
		assertEquals(1, ((ViewPager) menu.findViewById(R.id.pagerMenuHome)).getAdapter().getCount());
		assertEquals(names.length, grid(menu).getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(menu.getString(names[i]), label(menu, i));
			grid(menu).performItemClick(null, i, 0);
			// Each click queues one intent and opened pops it at once, so every loop pass checks
			// only its own click.
			assertEquals(screens[i].getName(), opened(menu));
		}
		// Opening the activities entry, the last pass of the loop, hides its marker.
		assertEquals(View.GONE, TestSupport.homeCell(menu, 6).findViewById(R.id.new_activities).getVisibility());
		menu.sendBroadcast(new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT));
		// The logout broadcast is only delivered once the looper runs; the menu must then be
		// finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(menu.isFinishing());
	}

	private static MenuActivity menuFor(int type, String activated) {
		User user = new User();
		user.setU_id("m" + TestSupport.freshPhone());
		user.setU_account(TestSupport.freshPhone());
		user.setU_type(type);
		user.setU_activated(activated);
		TestSupport.app().setUser(user);
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	/** u_type 1 gets the message box and settings only; u_activated "0" is told, not sent, for customers, messages and profile. */
	@Test
	public void menuFollowsUserTypeAndBlocksUnactivatedUser() {
		MenuActivity doctor = menuFor(1, "0");
		assertEquals(2, grid(doctor).getCount());
		assertEquals(doctor.getString(R.string.text_home_setting), label(doctor, 1));
		MenuActivity menu = menuFor(0, "0");
		// For u_type 0 with u_activated "0", clicks on indices 0, 1 and 3 show the verifying toast
		// and start nothing, while the other four open their screens; the toast is reset on each
		// pass so an earlier toast cannot be read for a later click.
		for (int i = 0; i < 7; i++) {
			ShadowToast.reset();
			grid(menu).performItemClick(null, i, 0);
			ShadowLooper.idleMainLooper();
			boolean blocked = i == 0 || i == 1 || i == 3;
			assertEquals(blocked, opened(menu) == null);
			assertEquals(blocked ? menu.getString(R.string.text_user_verifying) : null, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void pagesHoldEightEntriesEach() {
		// Overriding initData feeds nine type ids, with repeats allowed, straight into paging; at
		// eight per page that gives pages of 8 and 1, and the ninth id, 4, must map to
		// MENU_TYPE_MORTGAGE.
		HomeMenu nine = new HomeMenu(menuFor(0, "1")) {
			@Override
			public List<Integer> initData() {
				return Arrays.asList(1, 2, 3, 4, 5, 6, 7, 1, 4);
			}
		};
		nine.initMenus();
		assertEquals(2, nine.getPageSize());
		assertEquals(8, nine.getPageData(0).size());
		assertEquals(1, nine.getPageData(1).size());
		assertEquals(HomeMenu.MENU_TYPE_MORTGAGE, nine.getPageData(1).get(0).getType());
	}
}
