package com.ss.widgetpicker;

public final class R {
	public static final class dimen {
		public static final int l_wp_icon_size = 2131099652;
		public static final int l_wp_item_widget_size = 2131099651;
	}
	public static final class drawable {
		public static final int l_wp_bg_widget_preview = 2130837540;
		public static final int l_wp_ic_pick_widget = 2130837541;
	}
	public static final class id {
		public static final int header = 2131492884;
		public static final int gridView = 2131492886;
		public static final int imageView1 = 2131492887;
		public static final int imagePreview = 2131492890;
		public static final int textCount = 2131492891;
		public static final int textTitle = 2131492889;
	}
	public static final class layout {
		public static final int l_wp_item_widget_preview = 2130903058;
		public static final int l_wp_layout_pick_widget = 2130903059;
	}
	public static final class string {
		public static final int l_wp_pick_widget = 2131034117;
	}
}
