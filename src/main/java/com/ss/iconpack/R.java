package com.ss.iconpack;

public final class R {

	public static final class dimen {
		public static final int	l_ip_icon_padding	= 0x7f060002;
		public static final int	l_ip_icon_size		= 0x7f060001;
		public static final int	l_ip_padding		= 0x7f060000;
	}

	public static final class drawable {
		public static final int	l_bg_checked_white	= 0x7f02001b;
		public static final int	l_bg_unchecked_white= 0x7f02001c;
		public static final int	l_ic_check_white_selector	= 0x7f02001d;
		public static final int	l_ic_checked_white	= 0x7f02001e;
		public static final int	l_ic_unchecked_white= 0x7f02001f;
		public static final int	l_ip_bg_list		= 0x7f020020;
		public static final int	l_ip_bg_selected	= 0x7f020021;
		public static final int	l_ip_ic_download	= 0x7f020022;
		public static final int	l_ip_ic_pick_icon	= 0x7f020023;

	}

	public static final class id {
		public static final int	checkWhiteBg		= 0x7f0c0018;
		public static final int	gridView			= 0x7f0c0016;
		public static final int	header				= 0x7f0c0014;
		public static final int	image1				= 0x7f0c0012;
		public static final int	imageView1			= 0x7f0c0017;
		public static final int	layoutBody			= 0x7f0c0013;
		public static final int	listView			= 0x7f0c0015;
		public static final int	text1				= 0x7f0c0001;
	}

	public static final class layout {
		public static final int	l_ip_item_icon_pack	= 0x7f030010;
		public static final int	l_ip_layout_pick_icon	= 0x7f030011;
	}

	public static final class string {
		public static final int	l_ip_default		= 0x7f050002;
		public static final int	l_ip_download		= 0x7f050003;
		public static final int	l_ip_format_loading	= 0x7f050001;
		public static final int	l_ip_pick_icon		= 0x7f050000;
		public static final int	l_ip_wait			= 0x7f050004;
	}
}
