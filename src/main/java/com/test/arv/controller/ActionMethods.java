/*
 * Wraps Selenium browser and mobile sessions and Sikuli screen actions as test steps, most of
 * which record their outcome in the shared static Constant.statusFlag and rethrow on error.
 * openBrowser or openMobile creates the session and stores it in this instance's driver, which
 * waitUntil then uses, while the web step methods act on the driver passed to them.
 * captureScreenshot reads statusFlag to pick the Passed or Failed folder, so it should run after
 * the step it documents.
 */
package com.test.arv.controller;

import com.test.arv.utility.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.sikuli.basics.Settings;
import org.sikuli.script.FindFailed;
import org.sikuli.script.Key;
import org.sikuli.script.Match;
import org.sikuli.script.Pattern;
import org.sikuli.script.Region;
import org.sikuli.script.Screen;

import ru.yandex.qatools.ashot.AShot;
import ru.yandex.qatools.ashot.Screenshot;
import ru.yandex.qatools.ashot.shooting.ShootingStrategies;

public class ActionMethods {
	/**
	 * Taken from FlowMethods.driver when the object is built; openBrowser and openMobile overwrite
	 * it, and waitUntil waits on this field rather than on any driver passed to the step methods.
	 */
	private RemoteWebDriver driver = FlowMethods.driver;
	Logger log = LogManager.getLogger(ActionMethods.class);
	private Boolean isCaptureMatchedImage = true;
	private static Screen screen = new Screen();
	private static Region region = new Region(screen);
	private double timeout;
	/**
	 * Static and shared by every instance; openMobile reloads it from ./Config.properties,
	 * resolved against the working directory, on each call.
	 */
	public static Properties Config = new Properties();

	/**
	 * Starts a local Chrome session, maximized, with extensions and infobars off and popups
	 * blocked by preference value 0. The session replaces this instance's driver and is returned
	 * so the caller can keep it.
	 */
	public RemoteWebDriver openBrowser() {
		driver = FlowMethods.driver;

		// Must be set before ChromeDriver is constructed so the executable at
		// Constant.driverPath_chrome is found.
		System.setProperty("webdriver.chrome.driver", Constant.driverPath_chrome);
		ChromeOptions co = new ChromeOptions();
		co.addArguments("disable-extensions");
		co.addArguments("test-type");
		co.addArguments("--start-maximized");
		co.addArguments("disable-infobars");
		co.setExperimentalOption("useAutomationExtension", false);
		DesiredCapabilities capabilities = DesiredCapabilities.chrome();
		capabilities.setCapability("goog:chromeOptions", co);
		HashMap<String, Object> chromePrefs = new HashMap<>();
		chromePrefs.put("profile.default_content_settings.popups", 0);
		co.setExperimentalOption("prefs", chromePrefs);
		capabilities.setCapability("acceptSslCerts", true);
		capabilities.setCapability("goog:chromeOptions", co);

		driver = new ChromeDriver(co);

		// Each new session starts with no cookies.
		driver.manage().deleteAllCookies();

		return driver;

	}

	/**
	 * Builds capabilities from Config keys; a missing key yields a null capability. server_ip must
	 * be a full URL, or new URL throws MalformedURLException, an IOException.
	 */
	public RemoteWebDriver openMobile() throws IOException {
		FileInputStream fileInputStream = new FileInputStream("./Config.properties");
		Config.load(fileInputStream);
		fileInputStream.close();

		driver = FlowMethods.driver;
		DesiredCapabilities capabilities = new DesiredCapabilities();
		capabilities.setCapability("BROWSER_NAME", Config.getProperty("BROWSER_NAME"));
		capabilities.setCapability("VERSION", Config.getProperty("VERSION"));
		capabilities.setCapability("deviceName", Config.getProperty("deviceName"));
		capabilities.setCapability("platformName", Config.getProperty("platformName"));
		capabilities.setCapability("appPackage", Config.getProperty("appPackage"));
		capabilities.setCapability("appActivity", Config.getProperty("appActivity"));

		driver = new RemoteWebDriver(new URL(Config.getProperty("server_ip")), capabilities);
		// The 50-second implicit wait applies to every element lookup on this session, including
		// send_keys, which does no explicit wait.
		driver.manage().timeouts().implicitlyWait(50, TimeUnit.SECONDS);
		return driver;
	}

	/**
	 * Failures are not thrown; only statusFlag and the error log show them.
	 */
	public void launchURL() {
		try {
			driver.get(Constant.URL);
			log.info("Application URL Launched");
			Constant.statusFlag = "Passed";
		} catch (Exception e) {
			Constant.statusFlag = "Failed";
			log.error("Exception occured while launching browser URL : " + e.getMessage());

		}

	}

	/**
	 * Saves an AShot screenshot at scale 1.0 as a timestamped PNG and returns a relative path. If
	 * statusFlag contains neither "Passed" nor "Failed", nothing is written and "" is returned. If
	 * writing fails after the absolute path was assigned, that absolute path is returned instead.
	 */
	public String captureScreenshot(WebDriver webDriver, String statusFlag) {

		try {
			Constant.capturedScreenshot = "";
			log.info("Screenshot Functionality invoked");

			Screenshot fpScreenshot = new AShot().shootingStrategy(ShootingStrategies.scaling(1.0f))
					.takeScreenshot(webDriver);
			log.info("Screenshot is captured");
			// hh is the 12-hour clock with the aa AM/PM marker; names change only once per second,
			// so two shots in the same second to the same folder share a name and the later
			// overwrites.
			String screenshotNaming = new SimpleDateFormat("dd-MMM-yyyy_hh_mm_ssaa")
					.format(Calendar.getInstance().getTime());
			log.info("Screenshot Naming is Completed : " + screenshotNaming);
			if (statusFlag != null && statusFlag.contains("Passed")) {
				// The folder path is concatenated directly, so it must end with a separator.
				Constant.capturedScreenshot = Constant.pathOfPassedCasesScreePrints + screenshotNaming + ".png";
				new File(Constant.pathOfPassedCasesScreePrints).mkdirs();
				ImageIO.write(fpScreenshot.getImage(), "PNG", new File(Constant.capturedScreenshot));
				log.info("Passed Case screenshot is saved at : " + Constant.capturedScreenshot);

				// The regex matches one backslash, so "C:\run\Passed\" splits to [C:, run, Passed]
				// (trailing empty strings dropped) and the result becomes "./Passed/<name>.png"; a
				// path using forward slashes is not split and stays whole.
				String[] splitFolderName = Constant.pathOfPassedCasesScreePrints.split("\\\\");

				Constant.capturedScreenshot = "./" + splitFolderName[splitFolderName.length - 1] + "/"
						+ screenshotNaming + ".png";

			} else if (statusFlag != null && statusFlag.contains("Failed")) {

				Constant.capturedScreenshot = Constant.pathOfFailedCasesScreePrints + screenshotNaming + ".png";
				new File(Constant.pathOfFailedCasesScreePrints).mkdirs();

				ImageIO.write(fpScreenshot.getImage(), "PNG", new File(Constant.capturedScreenshot));
				log.info("Failed Case Screenshot is saved at : " + Constant.capturedScreenshot);
				String[] splitFolderName = Constant.pathOfFailedCasesScreePrints.split("\\\\");

				Constant.capturedScreenshot = "./" + splitFolderName[splitFolderName.length - 1] + "/"
						+ screenshotNaming + ".png";

			}
		} catch (Exception e) {
			log.error("Failed to take screenshot", e);
		}
		log.info("Path Of Screenshot :- " + Constant.capturedScreenshot);

		return Constant.capturedScreenshot;
	}

	public static boolean imageExist(Screen screen, String img) {
		Match m = screen.exists(img);
		if (m != null) {
			return true;

		}
		return false;
	}

	/**
	 * This wheels at most Constant.MAX_SCROLLS times; if the image still does not show, the click
	 * throws FindFailed. Each imageExist call may block for Sikuli's default wait.
	 */
	public void scrollDown(Screen screen, String imgPath) throws FindFailed {
		try {
			// Returns without clicking if the image is visible before any scrolling
			int scrolls = 0;
			do {
				if (imageExist(screen, imgPath)) {
					Constant.statusFlag = "Passed";
					return;
				}
				// Direction 1 wheels down, three steps per pass.
				screen.wheel(1, 3);
			} while (!imageExist(screen, imgPath) && ++scrolls < Constant.MAX_SCROLLS);
			screen.click(imgPath, 0);
			Constant.statusFlag = "Passed";
		} catch (Exception e) {
			Constant.statusFlag = "Failed";
			System.out.println("Exception Occured : "+e.getMessage());
			throw e;
		}
	}

	/**
	 * Same as the two-argument form, but each pass wheels the given number of steps.
	 */
	public void scrollDown(Screen screen, String imgPath, int wheel) throws FindFailed {
		try {
			// Returns without clicking if the image is visible before any scrolling
			int scrolls = 0;
			do {
				if (imageExist(screen, imgPath)) {
					Constant.statusFlag = "Passed";
					return;
				}
				screen.wheel(1, wheel);
			} while (!imageExist(screen, imgPath) && ++scrolls < Constant.MAX_SCROLLS);
			screen.click(imgPath, 0);
			Constant.statusFlag = "Passed";
		} catch (Exception e) {
			System.out.println("Exception Occured : "+e.getMessage());
			Constant.statusFlag = "Failed";
			throw e;
		}
	}

	/**
	 * "btn.PNG=0.8" loses its spaces and becomes Pattern("btn.PNG") with similarity 0.8. "btn.PNG"
	 * alone gets Settings.MinSimilarity. The ".PNG" check is case-sensitive, so "btn.png=0.8"
	 * becomes a pattern named with the whole string. Text after the first "=" must parse as a
	 * float, or NumberFormatException is thrown.
	 */
	public Pattern get_pattern(String locator) {
		Pattern pattern = null;
		if (locator.contains(".PNG")) {
			if (locator.contains("=")) {
				locator = locator.replace(" ", "");
				pattern = new Pattern(locator.substring(0, locator.indexOf("="))).similar(Float.parseFloat(locator.substring(locator.indexOf("=") + 1)));
			} else {
				pattern = new Pattern(locator).similar((float) Settings.MinSimilarity);
			}
		} else
			pattern = new Pattern(locator);

		return pattern;
	}

	/**
	 * waitUntil swallows its timeout, so a missing element surfaces as the exception from
	 * findElement.
	 */
	public void click(WebDriver webDriver, String xpath) throws Exception {
		try {
			waitUntil(xpath);
			webDriver.findElement(By.xpath(xpath)).click();
			Constant.statusFlag = "Passed";
		} catch (Exception e) {
			log.error("Failed to execute Step : ", e);
			Constant.statusFlag = "Failed";
			throw e;
		}
	}
	public String getText(WebDriver webDriver, String xpath) throws Exception {
		String textValue = null;
		try {
			waitUntil(xpath);
			textValue = webDriver.findElement(By.xpath(xpath)).getText();
			Constant.statusFlag = "Passed";
		} catch (Exception e) {
			log.error("Failed to execute Step : ", e);
			Constant.statusFlag = "Failed";
			throw e;
		}
		return textValue;
	}
	/**
	 * Only checks that the element is displayed; its text is never compared.
	 */
	public void verifyText(WebDriver webDriver, String xpath) throws Exception {
		try {
			waitUntil(xpath);
			if (!webDriver.findElement(By.xpath(xpath)).isDisplayed())
				throw new Exception("Element is not visible : " + xpath);
			Constant.statusFlag = "Passed";
		} catch (Exception e) {
			log.error("Failed to execute Step : ", e);
			Constant.statusFlag = "Failed";
			throw e;
		}
	}

	/**
	 * Types into whatever currently has focus on the given Sikuli screen.
	 */
	public void type(Screen screen, String input) throws Exception {
		try {
			screen.type(input);
			Constant.statusFlag = "Passed";
		} catch (Exception e) {
			log.error("Failed to execute Step : ", e);
			Constant.statusFlag = "Failed";
			throw e;
		}
	}

	/**
	 * No explicit wait here, so the element must already be present unless the session has an
	 * implicit wait.
	 */
	public void send_keys(WebDriver webDriver, String xpath, String value) throws Exception {
		try {
			webDriver.findElement(By.xpath(xpath)).sendKeys(value);
			Constant.statusFlag = "Passed";
		} catch (Exception e) {
			log.error("Failed to execute Step : ", e);
			Constant.statusFlag = "Failed";
			throw e;
		}
	}

	/**
	 * A new Screen is built each call and the key goes to whatever has focus.
	 */
	public void pageUp() {
		try {
			Screen screen = new Screen();
			screen.type(Key.PAGE_UP);
			Constant.statusFlag = "Passed";
		} catch (Exception e) {
			log.error("Failed to execute Step : ", e);
			Constant.statusFlag = "Failed";
			throw e;
		}
	}
	
	/**
	 * Sleeps Constant.SLEEP seconds; an interruption is only printed and statusFlag is left
	 * unchanged.
	 */
	public void waitFor()
	{
		try {
			long waitTime = TimeUnit.SECONDS.toMillis(Constant.SLEEP);
			Thread.sleep(waitTime);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	/**
	 * Waits up to Constant.GLOBAL_MAX_TIMEOUT for the element to become visible on this instance's
	 * driver. A timeout is printed, not thrown, so callers continue and fail later at findElement.
	 */
	public void waitUntil(String xpath)
	{
		try {
			WebDriverWait wait = new WebDriverWait(driver, Constant.GLOBAL_MAX_TIMEOUT);
			wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath(xpath)));

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * This clicks only the first option whose text contains SelectValue, so "Item 1" also matches
	 * "Item 10". If nothing matches, nothing is clicked and statusFlag keeps its previous value.
	 */
	public void dropDown(WebDriver webDriver, String DDList, String SelectValue) throws FindFailed 
	{
		try 
		{			
			waitUntil(DDList);
			// An XPath matching nothing gives an empty list, so the loop is skipped and no option
			// is clicked.
			List<WebElement> dropdown_list = webDriver.findElements(By.xpath(DDList));
			System.out.println("The Options in the Dropdown are: " + dropdown_list.size());	
			for (int i = 0; i < dropdown_list.size(); i++) 
			{
				System.out.println(dropdown_list.get(i).getText());
				// The match is case-sensitive, and getText is read again from the page on each
				// comparison.
				if (dropdown_list.get(i).getText().contains(SelectValue)) 
				{		
					dropdown_list.get(i).click();
					Constant.statusFlag = "Passed";
					break;
				}
			}
	    
		} catch (Exception e) {
	    	System.out.println("Exception Occured : " +e.getMessage());
	    	Constant.statusFlag = "Failed";
	    	throw e;
	    }
		
	}	
}
