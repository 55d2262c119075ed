package com.daldavel.peppermint;

public final class R {
	public static final class style {
		public static final int closeButton=0x7f0a017b;
	}
	public static final class drawable {
		public static final int hive_arrow_btn=0x7f02012d;
		public static final int hive_btn_x=0x7f02012e;
		public static final int hive_logo=0x7f02012f;
		public static final int hub_btn_close=0x7f020147;
	}
}
