/*
 * JUnit 4 tests run ActionMethods against one real Chrome session opened for the whole class, plus
 * a SikuliX Screen for the image-based actions. Pages are inline data URLs, so no web server is
 * needed. Results are read back from Constant.statusFlag and the page itself. Tests also change
 * static Constant values such as GLOBAL_MAX_TIMEOUT, SLEEP, MAX_SCROLLS and statusFlag, and these
 * changes persist into later tests.
 */
package com.test.arv.controller;

import static org.junit.Assert.*;

import com.test.arv.utility.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.sikuli.basics.Settings;
import org.sikuli.script.FindFailed;
import org.sikuli.script.Screen;

public class ActionMethodsTest {
	static ActionMethods action = new ActionMethods();
	static RemoteWebDriver driver;
	static Screen screen = new Screen();
	/**
	 * "Item 10" is placed before "Item 1" so that a contains-match on "Item 1" hits the first
	 * item; the paragraph with id late starts hidden.
	 */
	static final String FORM = "data:text/html,<input id='field'><button id='go' onclick=\"out.innerText=field.value\">Go</button>"
			+ "<p id='out'></p><p id='late' hidden>late</p><ul><li onclick=\"out.innerText=this.innerText\">Item 10</li>"
			+ "<li onclick=\"out.innerText=this.innerText\">Item 1</li></ul>";
	/**
	 * The wheel handler scrolls the page by each wheel delta. The 1500px gap puts LOW far below
	 * TOP, and the 3000px tail leaves room to scroll LOW into view.
	 */
	static final String TALL = "data:text/html,<body style='margin:0' onwheel='event.preventDefault();scrollBy(0,event.deltaY)'><p id='top' style='font:40px serif;color:red' onclick=\"this.innerText='TOP CLICKED'\">TOP</p>"
			+ "<div style='height:1500px'></div><p id='low' style='font:40px serif;color:blue' onclick=\"this.innerText='LOW CLICKED'\">LOW</p>"
			+ "<div style='height:3000px'></div>";

	@BeforeClass
	public static void openBrowser() {
		// Lowered to 2 seconds so waits on absent elements end quickly;
		// waitUntilReturnsAfterTimeoutOnMissingElement relies on this value.
		Constant.GLOBAL_MAX_TIMEOUT = 2;
		// Both fields get the same session, so the shared field and this class's field point at
		// one browser.
		FlowMethods.driver = driver = action.openBrowser();
		// Screen searches give up after half a second, which keeps failing image checks fast.
		screen.setAutoWaitTimeout(0.5f);
	}

	@AfterClass
	public static void quit() {
		driver.quit();
	}

	static void open(String url) {
		Constant.URL = url;
		action.launchURL();
	}

	static String text(String id) {
		return driver.findElement(By.id(id)).getText();
	}

	/**
	 * Saves a PNG of just that element under target/, named by its id. It then scrolls back to the
	 * top and pauses so the page has settled before a screen search.
	 */
	static String image(String id) throws Exception {
		File png = new File("target/" + id + ".png");
		Files.write(png.toPath(), driver.findElement(By.id(id)).getScreenshotAs(OutputType.BYTES));
		driver.executeScript("scrollTo(0, 0)");
		Thread.sleep(500);
		return png.getAbsolutePath();
	}

	@Test
	public void openBrowserStartsChromeWithoutCookies() {
		assertEquals("chrome", driver.getCapabilities().getBrowserName());
		assertTrue(driver.manage().getCookies().isEmpty());
	}

	@Test
	public void launchUrlPassesOrFailsWithoutThrowing() {
		// An invalid address must set Failed without throwing.
		open("not a url");
		assertEquals("Failed", Constant.statusFlag);
		open(FORM);
		assertEquals("Passed", Constant.statusFlag);
	}

	@Test
	public void sendKeysClickAndGetText() throws Exception {
		open(FORM);
		action.send_keys(driver, "//input[@id='field']", "hello");
		action.click(driver, "//button[@id='go']");
		assertEquals("hello", action.getText(driver, "//p[@id='out']"));
		assertEquals("Passed", Constant.statusFlag);
	}

	@Test
	public void missingElementThrowsAndFails() {
		open(FORM);
		// The flag is reset to Passed before each step, so Failed can only come from that step's
		// call.
		for (int step = 0; step < 3; step++) {
			Constant.statusFlag = "Passed";
			try {
				if (step == 0)
					action.click(driver, "//nothing");
				else if (step == 1)
					action.getText(driver, "//nothing");
				else
					action.send_keys(driver, "//nothing", "x");
				// fail throws an AssertionError, which is an Error and not an Exception, so it
				// escapes the catch below and fails the test.
				fail("step " + step + " did not throw");
			} catch (Exception e) {
				assertEquals("Failed", Constant.statusFlag);
			}
		}
	}

	@Test
	public void verifyTextWaitsForTheElementToShow() throws Exception {
		open(FORM);
		// The element is unhidden after 500 ms, well within the 2-second timeout, so verifyText
		// must wait for it.
		driver.executeScript("setTimeout(() => late.hidden = false, 500)");
		action.verifyText(driver, "//p[@id='late']");
		assertTrue(driver.findElement(By.id("late")).isDisplayed());
		assertEquals("Passed", Constant.statusFlag);
		// Reloading restores the hidden state with no timer, so verifyText must time out and fail.
		open(FORM);
		try {
			action.verifyText(driver, "//p[@id='late']");
			fail();
		} catch (Exception e) {
			assertEquals("Failed", Constant.statusFlag);
		}
	}

	@Test
	public void dropDownClicksFirstOptionContainingValue() throws Exception {
		open(FORM);
		action.dropDown(driver, "//li", "Item 1");
		assertEquals("Item 10", text("out"));
		// No item contains "Item 7", so nothing is clicked and the preset flag must survive
		// unchanged.
		Constant.statusFlag = "kept";
		action.dropDown(driver, "//li", "Item 7");
		assertEquals("Item 10", text("out"));
		assertEquals("kept", Constant.statusFlag);
	}

	@Test
	public void waitUntilReturnsAfterTimeoutOnMissingElement() {
		long start = System.currentTimeMillis();
		action.waitUntil("//nothing");
		// At least 2000 ms because openBrowser set GLOBAL_MAX_TIMEOUT to 2.
		assertTrue(System.currentTimeMillis() - start >= 2000);
	}

	@Test
	public void waitForSleepsSeconds() {
		// Changed to 1 second, and it stays at 1 for later tests.
		Constant.SLEEP = 1;
		long start = System.currentTimeMillis();
		action.waitFor();
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void captureScreenshotFilesByStatus() {
		open(FORM);
		for (String status : new String[] { "Passed", "Failed" }) {
			String path = action.captureScreenshot(driver, status);
			// The path starts with ./Passed/ or ./Failed/ depending on the status and must name a
			// file that exists; any other status returns an empty string.
			assertTrue(path, path.startsWith("./" + status + "/") && new File(path).isFile());
		}
		assertEquals("", action.captureScreenshot(driver, "Skipped"));
	}

	@Test
	public void imageExistFindsOnlyWhatShows() throws Exception {
		open(TALL);
		assertTrue(ActionMethods.imageExist(screen, image("top")));
		// LOW lies 1500px down, out of view at load, so only TOP is found on screen.
		assertFalse(ActionMethods.imageExist(screen, image("low")));
	}

	/**
	 * The timeout bounds the whole test in case scrolling never finds its target.
	 */
	@Test(timeout = 60000)
	public void scrollDownReachesAndClicksImageBelowTheFold() throws Exception {
		open(TALL);
		// Preset to Failed so that Passed proves scrollDown set it for TOP, which is already
		// visible.
		Constant.statusFlag = "Failed";
		action.scrollDown(screen, image("top"));
		assertEquals("Passed", Constant.statusFlag);
		action.scrollDown(screen, image("low"));
		assertEquals("TOP", text("top"));
		assertEquals("LOW CLICKED", text("low"));
		open(TALL);
		action.scrollDown(screen, image("low"), 5);
		assertEquals("LOW CLICKED", text("low"));
		// The picture is taken while LOW still shows, then LOW is hidden and MAX_SCROLLS is cut to
		// 3, so the search gives up quickly with FindFailed.
		String gone = image("low");
		driver.executeScript("low.hidden = true");
		Constant.MAX_SCROLLS = 3;
		try {
			action.scrollDown(screen, gone, 5);
			fail();
		} catch (FindFailed e) {
			assertEquals("Failed", Constant.statusFlag);
		}
	}

	@Test
	public void getPatternReadsSimilarity() {
		// A trailing "= 0.8" sets the similarity; without it, and for the lowercase name, the
		// default Settings.MinSimilarity is expected.
		assertEquals(0.8, action.get_pattern("x.PNG = 0.8").getSimilar(), 1e-6);
		assertEquals(Settings.MinSimilarity, action.get_pattern("x.PNG").getSimilar(), 1e-6);
		assertEquals(Settings.MinSimilarity, action.get_pattern("x.png").getSimilar(), 1e-6);
		try {
			// A non-numeric similarity must throw NumberFormatException; the empty catch counts as
			// a pass.
			action.get_pattern("x.PNG=abc");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void typeWritesIntoFocusedField() throws Exception {
		open(FORM);
		// The field is clicked first to give it focus, since type sends keys to whatever has
		// focus.
		driver.findElement(By.id("field")).click();
		action.type(screen, "typed");
		assertEquals("typed", driver.findElement(By.id("field")).getAttribute("value"));
	}

	@Test
	public void pageUpScrollsUp() throws Exception {
		open(TALL);
		// The page starts 2000px down, and pageUp must move it above that point after a short
		// settle.
		driver.executeScript("scrollTo(0, 2000)");
		action.pageUp();
		Thread.sleep(500);
		assertTrue((Long) driver.executeScript("return scrollY") < 2000);
	}

	@Test
	public void openMobileOpensSessionFromConfig() throws Exception {
		// Launches the stub server as a single-file source program in a separate JVM.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AppiumServer.java")
				.redirectErrorStream(true).start();
		try {
			// The stub prints "Listening at" only after it starts, so this blocking read waits
			// until the server is up.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			RemoteWebDriver mobile = new ActionMethods().openMobile();
			// The stub echoes back the capabilities it received, so each one must equal the value
			// in Config.
			for (String key : new String[] { "deviceName", "appPackage", "appActivity" })
				assertEquals(ActionMethods.Config.getProperty(key), mobile.getCapabilities().getCapability(key));
			mobile.quit();
		} finally {
			// Stopped in finally so the stub process ends even if an assertion fails.
			server.destroy();
		}
	}
}
