package com.ss.myad;

public final class R {

	public static final class drawable {
		public static final int	ad_launcher			= 0x7f020000;
		public static final int	ad_more_shortcuts	= 0x7f020001;
		public static final int	ad_popup_widget		= 0x7f020002;
		public static final int	ad_squarehome		= 0x7f020003;
		public static final int	ad_start			= 0x7f020004;
		public static final int	glossy				= 0x7f02000d;

	}

	public static final class id {
		public static final int	icon	= 0x7f0c0000;
		public static final int	text1	= 0x7f0c0001;
		public static final int	text2	= 0x7f0c0002;
	}

	public static final class layout {
		public static final int	ad	= 0x7f030000;
	}

	public static final class string {
		public static final int	adDetail1	= 0x7f050007;
		public static final int	adDetail2	= 0x7f050009;
		public static final int	adDetail3	= 0x7f05000b;
		public static final int	adDetail4	= 0x7f05000d;
		public static final int	adDetail5	= 0x7f05000f;
		public static final int	adTitle1	= 0x7f050006;
		public static final int	adTitle2	= 0x7f050008;
		public static final int	adTitle3	= 0x7f05000a;
		public static final int	adTitle4	= 0x7f05000c;
		public static final int	adTitle5	= 0x7f05000e;
	}
}
