package com.jalrarix.core;

/* Library R: the entries core code uses, with the numbers of com.jalrarix.shouloubao.R. */
public final class R {
	public static final class attr {
		public static final int pullmode = 2130772077;
	}
	public static final class id {
		public static final int loading_text = 2131165249;
		public static final int more = 2131165461;
		public static final int more_progress = 2131165462;
		public static final int pull_to_refresh_image = 2131165466;
		public static final int pull_to_refresh_progress = 2131165464;
		public static final int pull_to_refresh_text = 2131165465;
	}
	public static final class layout {
		public static final int dialog_loading = 2130903059;
		public static final int pull_to_item_footer = 2130903091;
		public static final int pull_to_refresh_header = 2130903092;
	}
	public static final class raw {
		public static final int msg2 = 2131034112;
	}
	public static final class string {
		public static final int dialog_button_cancel = 2131492878;
		public static final int not_install_weixin = 2131492928;
		public static final int pull_to_load_more_label = 2131492885;
		public static final int pull_to_load_more_release_label = 2131492886;
		public static final int pull_to_refresh_pull_label = 2131492881;
		public static final int pull_to_refresh_refreshing_label = 2131492883;
		public static final int pull_to_refresh_release_label = 2131492882;
		public static final int text_http_parse_error = 2131492876;
		public static final int text_http_request_error = 2131492875;
		public static final int text_network_unavailable = 2131492874;
		public static final int version_cancel = 2131492906;
		public static final int version_current_is_newset = 2131492905;
		public static final int version_network_disconnection = 2131492908;
		public static final int version_update_immediately = 2131492904;
		public static final int version_update_newver = 2131492903;
		public static final int version_update_title = 2131492902;
	}
	public static final class style {
		public static final int dialog = 2131558418;
	}
}
