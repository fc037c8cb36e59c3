package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class ResourceMenus {
    public static final int monitoringList = R.menu.menu_monitoring_list;
    public static final int blackList = R.menu.menu_search_old;
    public static final int search_menu = R.menu.menu_search_old;
    public static final int switch_menu = R.menu.menu_switch_old;
}
