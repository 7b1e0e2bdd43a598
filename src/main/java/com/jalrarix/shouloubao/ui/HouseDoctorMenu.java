/*
 * A home menu variant that shows only the message box and settings entries, in that order.
 */
package com.jalrarix.shouloubao.ui;

import java.util.ArrayList;
import java.util.List;

public class HouseDoctorMenu extends HomeMenu {

    public HouseDoctorMenu(MenuActivity menuActivity) {
        super(menuActivity);
    }

    @Override
    public List<Integer> initData() {
        List<Integer> types = new ArrayList<Integer>();
        types.add(MENU_TYPE_MESSAGE_BOX);
        types.add(MENU_TYPE_SETTING);
        return types;
    }



}
