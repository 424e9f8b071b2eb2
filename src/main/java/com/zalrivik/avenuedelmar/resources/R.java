package com.zalrivik.avenuedelmar.resources;

public final class R {
	public static final class drawable
	{
		public static final int notification_large = 2130837558;
		public static final int notification_small = 2130837559;
	}
}
