/*
 * Holds the one static driver shared by actions and callers.
 */
package com.test.arv.controller;

import org.openqa.selenium.remote.RemoteWebDriver;

public class FlowMethods {
	public static RemoteWebDriver driver;
}
