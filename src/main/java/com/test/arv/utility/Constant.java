/*
 * Global mutable settings shared by every caller: driver path, page URL, last action's status,
 * screenshot folders, wait seconds and scroll limit.
 */
package com.test.arv.utility;

public class Constant {
	public static String driverPath_chrome = "/usr/bin/chromedriver";
	public static String URL = "";
	public static String statusFlag = "";
	public static String capturedScreenshot = "";
	public static String pathOfPassedCasesScreePrints = "Passed/";
	public static String pathOfFailedCasesScreePrints = "Failed/";
	public static long SLEEP = 2;
	public static long GLOBAL_MAX_TIMEOUT = 10;
	public static int MAX_SCROLLS = 50;
}
