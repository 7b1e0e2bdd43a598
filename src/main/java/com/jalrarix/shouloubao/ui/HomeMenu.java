/*
 * Base for home-screen grid menus. initMenus builds the full set of seven entries, then fills
 * menus with the entries whose types the subclass returns from initData, in that order.
 * getPageSize and getPageData cut menus into pages of GRID_NUMS entries. onItemClick sends a
 * tapped entry to the screen for its type, but blocks three of them when the user's activation
 * flag is "0".
 */
package com.jalrarix.shouloubao.ui;

import android.content.Context;
import android.content.Intent;

import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.constant.App;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.tool.LoanCalActivity;
import com.jalrarix.shouloubao.ui.buildmanager.BuildManagerActivity;
import com.jalrarix.shouloubao.ui.custommanger.CustomManagerActivity;
import com.jalrarix.shouloubao.ui.im.TalkActivity;
import com.jalrarix.shouloubao.ui.score.ActivitiesActivity;
import com.jalrarix.shouloubao.ui.setting.SettingsActivity;
import com.jalrarix.shouloubao.ui.user.UserProfileActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeMenu {
    public static final int MENU_TYPE_CUSTOMER_MANAGEMENT = 1;//客户管理
    public static final int MENU_TYPE_MESSAGE_BOX = 2;//信息盒
    public static final int MENU_TYPE_HOUSE_MANAGEMENT = 3;//楼盘管理
    public static final int MENU_TYPE_MORTGAGE = 4;//房贷计算器
    public static final int MENU_TYPE_PERSONL = 5;//个人信息
    public static final int MENU_TYPE_SETTING = 6;//设置
    public static final int MENU_TYPE_ACTIVITIES = 7;//活动列表

    /**
     * The page size used by getPageSize and getPageData.
     */
    public static final int GRID_NUMS = 8;//每页数量
    /**
     * Filled only by initMenus, so it stays empty until initMenus is called.
     */
    protected List<HomeGridData> menus = new ArrayList<HomeGridData>();//展示的menus
    /**
     * Each call to initMenus appends seven more entries. Lookups return the first match, so
     * repeated calls give the same menus but grow this list.
     */
    private List<HomeGridData> allMenus = new ArrayList<HomeGridData>();//所有menus

    protected String city;
    /**
     * Used as the Context for strings and as the origin of every screen started here.
     */
    protected MenuActivity menuActivity;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public HomeMenu(MenuActivity menuActivity) {
        this.menuActivity = menuActivity;
    }

    public void initMenus() {
        HomeGridData customer_management = new HomeGridData();
        customer_management.setName(menuActivity.getString(R.string.text_home_customer_management));
        customer_management.setDrawableRes(R.drawable.btn_custom_manager);
        customer_management.setType(MENU_TYPE_CUSTOMER_MANAGEMENT);
        allMenus.add(customer_management);

        HomeGridData message_box = new HomeGridData();
        message_box.setName(menuActivity.getString(R.string.text_home_message_box));
        message_box.setDrawableRes(R.drawable.btn_message_box);
        message_box.setType(MENU_TYPE_MESSAGE_BOX);
        allMenus.add(message_box);

        HomeGridData house_management = new HomeGridData();
        house_management.setName(menuActivity.getString(R.string.text_home_house_management));
        house_management.setDrawableRes(R.drawable.btn_house_manager);
        house_management.setType(MENU_TYPE_HOUSE_MANAGEMENT);
        allMenus.add(house_management);

        HomeGridData personal = new HomeGridData();
        personal.setName(menuActivity.getString(R.string.text_home_personal));
        personal.setDrawableRes(R.drawable.btn_person);
        personal.setType(MENU_TYPE_PERSONL);
        allMenus.add(personal);

        HomeGridData mortgage = new HomeGridData();
        mortgage.setName(menuActivity.getString(R.string.text_home_mortgage));
        mortgage.setDrawableRes(R.drawable.bt_loan);
        mortgage.setType(MENU_TYPE_MORTGAGE);
        allMenus.add(mortgage);

        HomeGridData setting = new HomeGridData();
        setting.setName(menuActivity.getString(R.string.text_home_setting));
        setting.setDrawableRes(R.drawable.btn_setting);
        setting.setType(MENU_TYPE_SETTING);
        allMenus.add(setting);
        
        HomeGridData activities = new HomeGridData();
        activities.setName(menuActivity.getString(R.string.text_home_activities));
        activities.setDrawableRes(R.drawable.btn_activities);
        activities.setType(MENU_TYPE_ACTIVITIES);
        allMenus.add(activities);

        // menus is cleared but allMenus is not. A type from initData with no matching entry adds
        // null, since getHomeGridData returns null for unknown types.
        menus.clear();
        for (int t : initData()) {
            menus.add(getHomeGridData(t));
        }
    }

    /**
     * Subclasses return the menu types to show, in display order; a duplicate type shows the same
     * entry twice.
     */
    public abstract List<Integer> initData();

    /**
     * Linear search over allMenus that returns the first entry of the given type, or null.
     */
    public HomeGridData getHomeGridData(int type) {
        for (HomeGridData data : allMenus) {
            if (data.getType() == type) {
                return data;
            }
        }
        return null;
    }

    public List<HomeGridData> getCityHomeMenus() {
        return menus;
    }

    public void onItemClick(HomeGridData gridData, User user, Context context) {
        // Customer management, message box and personal require an activated user. A
        // getU_activated() value of "0" sends App.INTENT_ACTION_SHOW_TOAST and opens nothing. A
        // null flag throws NullPointerException from equals.
        if (gridData.getType() == MENU_TYPE_CUSTOMER_MANAGEMENT) {
            if (user.getU_activated().equals("0")) {
                context.sendBroadcast(new Intent(App.INTENT_ACTION_SHOW_TOAST));
                return;
            }
            jumpCustomerManagement();
        } else if (gridData.getType() == MENU_TYPE_MESSAGE_BOX) {
            if (user.getU_activated().equals("0")) {
                context.sendBroadcast(new Intent(App.INTENT_ACTION_SHOW_TOAST));
                return;
            }
            jumpMessage_box();
        } else if (gridData.getType() == MENU_TYPE_HOUSE_MANAGEMENT) {
            jumpHouseManagement();
        } else if (gridData.getType() == MENU_TYPE_MORTGAGE) {
            jumpMortgage();
        } else if (gridData.getType() == MENU_TYPE_PERSONL) {
            if (user.getU_activated().equals("0")) {
                context.sendBroadcast(new Intent(App.INTENT_ACTION_SHOW_TOAST));
                return;
            }
            jumpHousePersonal();
        } else if (gridData.getType() == MENU_TYPE_SETTING) {
            jumpSetting();
        }else if (gridData.getType() == MENU_TYPE_ACTIVITIES) {
            jumpActivities();
        }
    }

    private void jumpCustomerManagement() {
        Intent intent = new Intent(menuActivity, CustomManagerActivity.class);
        menuActivity.startActivity(intent);
    }

    private void jumpMessage_box() {
        Intent intent = new Intent(menuActivity, TalkActivity.class);
        menuActivity.startActivity(intent);
    }

    private void jumpHouseManagement() {
        Intent intent = new Intent(menuActivity, BuildManagerActivity.class);
        menuActivity.startActivity(intent);
    }

    private void jumpHousePersonal() {
        Intent intent = new Intent(menuActivity, UserProfileActivity.class);
        menuActivity.startActivity(intent);
    }

    private void jumpSetting() {
        Intent intent = new Intent(menuActivity, SettingsActivity.class);
        menuActivity.startActivity(intent);
    }

    private void jumpMortgage() {
        Intent intent = new Intent(menuActivity, LoanCalActivity.class);
        menuActivity.startActivity(intent);
    }
    
    /**
     * Unlike the other jumps, this one also calls setHasReadActirvities on the activity after
     * starting the screen.
     */
    private void jumpActivities() {
    	Intent intent = new Intent(menuActivity, ActivitiesActivity.class);
        menuActivity.startActivity(intent);
        menuActivity.setHasReadActirvities();
    }

    /**
     * Ceiling division of menus.size() by GRID_NUMS. 7 entries give 6/8+1 = 1 page and 9 entries
     * give 8/8+1 = 2 pages. An empty list gives -1/8+1 = 1, since Java integer division truncates
     * toward zero.
     */
    public int getPageSize() {
        return (menus.size() - 1) / GRID_NUMS + 1;
    }

    /**
     * Pages are 0-based and end is inclusive. With 9 entries, page 0 covers 0 to 7; page 1 starts
     * at 8 and its end is capped from 15 to 8, giving one entry. A page past the end yields an
     * empty list because start exceeds end. A negative page makes menus.get throw.
     */
    public List<HomeGridData> getPageData(int page) {
        int start = (page) * GRID_NUMS;
        int end = start + GRID_NUMS - 1;
        if (end > menus.size() - 1) {
            end = menus.size() - 1;
        }
        List<HomeGridData> pageData = new ArrayList<HomeGridData>();
        for (int i = start; i <= end; i++) {
            pageData.add(menus.get(i));
        }
        return pageData;
    }
}
