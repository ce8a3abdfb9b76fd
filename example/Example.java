/*
 * Drives a short browser session by hand: it opens Chrome, stores the session in the shared
 * FlowMethods.driver field, loads an inline page and runs each action. Actions report success
 * through the shared Constant.statusFlag, so the flag is printed after every call.
 */
import com.test.arv.controller.ActionMethods;
import com.test.arv.controller.FlowMethods;
import com.test.arv.utility.Constant;

public class Example {
	public static void main(String[] args) throws Exception {
		ActionMethods action = new ActionMethods();
		FlowMethods.driver = action.openBrowser();
		// launchURL takes no argument, so the page, an inline data URL needing no server, is
		// handed over through Constant.URL before the call.
		Constant.URL = "data:text/html,<input id='field'><button id='go' onclick=\"out.innerText=field.value\">Go</button>"
				+ "<p id='out'></p><ul><li onclick=\"out.innerText=this.innerText\">Item 10</li><li>Item 1</li></ul>";
		action.launchURL();
		System.out.println("launchURL: " + Constant.statusFlag);
		action.send_keys(FlowMethods.driver, "//input[@id='field']", "hello");
		System.out.println("send_keys: " + Constant.statusFlag);
		action.click(FlowMethods.driver, "//button[@id='go']");
		System.out.println("click: " + Constant.statusFlag);
		System.out.println("getText: " + action.getText(FlowMethods.driver, "//p[@id='out']") + " " + Constant.statusFlag);
		action.verifyText(FlowMethods.driver, "//p[@id='out']");
		System.out.println("verifyText: " + Constant.statusFlag);
		action.dropDown(FlowMethods.driver, "//li", "Item 1");
		System.out.println("dropDown chose: " + FlowMethods.driver.findElementById("out").getText() + " " + Constant.statusFlag);
		System.out.println("captureScreenshot: " + action.captureScreenshot(FlowMethods.driver, Constant.statusFlag));
		FlowMethods.driver.quit();
	}
}
