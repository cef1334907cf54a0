/*
 * Process-wide settings for the info library: device size and density globals that stay zero until
 * assigned, the log tag with log and debug switches, and the database name, version and history
 * table. It also defines enums for transparency levels and ad formats.
 */
package com.zalbetro.jminfolib;

public class JMInfoEnv {

	public static int INFO_DEVICE_WIDTH = 0;
	public static int INFO_DEVICE_HEIGHT = 0;
	public static float INFO_DEVICE_DENSITY;
	public static float INFO_DEVICE_DENSITY_TABLET;

	public static final String NAME_DEBUG = "JMInfo";
	public static boolean MODE_LOG;
	public static boolean MODE_DEBUG;

	public static String myPackage;

	public static int INFO_DATABASE_VER = 1;

	public static final String INFO_DATABASE_NAME = "JMINFODB";

	public static final String INFO_DATABASE_TABLE_HISTORY = "JMINFO_HISTORY";

	public enum ENUM_TRANSPERANCY{
		e_t100,
		e_t80,
		e_t50,
		e_t0,
	}

	public enum ENUM_JMAD{
		e_rectangle_4_3,
		e_rectangle_16_2,
		e_install,
	}

}
