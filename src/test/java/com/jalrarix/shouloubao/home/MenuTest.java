package com.jalrarix.shouloubao.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrarix.core.action.ActionTag;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageDto;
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
	private static GridView grid(MenuActivity menu) {
		ShadowLooper.idleMainLooper();
		return (GridView) ((ViewPager) menu.findViewById(R.id.pagerMenuHome)).getChildAt(0).findViewById(R.id.menu_grid);
	}

	private static View cell(MenuActivity menu, int i) {
		GridView grid = grid(menu);
		return grid.getAdapter().getView(i, null, grid);
	}

	private static String opened(MenuActivity menu) {
		Intent next = shadowOf(menu).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void homeShowsGridBadgeAndMarkerAndOpensEachEntry() throws Exception {
		User user = TestSupport.consultant("首页甲");
		MessageDBService db = MessageDBService.getDBService(TestSupport.app());
		for (int i = 0; i < 2; i++)
			db.saveMessageDtoWithId(new MessageDto(System.currentTimeMillis(), "c1|fgj", user.getU_id() + "|fgj", "", "hi", 0, 0));
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		TestSupport.until(() -> cell(menu, 6).findViewById(R.id.new_activities).getVisibility() == View.VISIBLE);
		int[] names = { R.string.text_home_customer_management, R.string.text_home_message_box, R.string.text_home_house_management,
				R.string.text_home_personal, R.string.text_home_mortgage, R.string.text_home_setting, R.string.text_home_activities };
		Class<?>[] screens = { CustomManagerActivity.class, TalkActivity.class, BuildManagerActivity.class, UserProfileActivity.class,
				LoanCalActivity.class, SettingsActivity.class, ActivitiesActivity.class };
		assertEquals(1, ((ViewPager) menu.findViewById(R.id.pagerMenuHome)).getAdapter().getCount());
		assertEquals(names.length, grid(menu).getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(menu.getString(names[i]), ((TextView) cell(menu, i).findViewById(R.id.home_item_content)).getText());
			grid(menu).performItemClick(null, i, 0);
			assertEquals(screens[i].getName(), opened(menu));
		}
		TextView badge = (TextView) cell(menu, 1).findViewById(R.id.txt_msg_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertEquals(View.GONE, cell(menu, 6).findViewById(R.id.new_activities).getVisibility());
		menu.sendBroadcast(new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT));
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
		assertEquals(doctor.getString(R.string.text_home_setting), ((TextView) cell(doctor, 1).findViewById(R.id.home_item_content)).getText());
		MenuActivity menu = menuFor(0, "0");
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
