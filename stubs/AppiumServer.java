// A plain stand-in for an Appium server and its Android device, which cannot run here. It listens
// where server_ip in ./Config.properties points and answers only the WebDriver calls that openMobile
// makes: new session (the capabilities it received are sent back), timeouts and delete session.
// Start it from the project's root: java stubs/AppiumServer.java
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Properties;
import java.util.UUID;

public class AppiumServer {
	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		config.load(new FileInputStream("./Config.properties"));
		URI uri = URI.create(config.getProperty("server_ip"));
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			String reply = "{\"value\":null}";
			if (exchange.getRequestURI().getPath().endsWith("/session")) {
				int start = body.indexOf('{', body.indexOf("\"desiredCapabilities\""));
				String capabilities = body.substring(start, body.indexOf('}', start) + 1);
				reply = "{\"value\":{\"sessionId\":\"" + UUID.randomUUID() + "\",\"capabilities\":" + capabilities + "}}";
			}
			byte[] bytes = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("Listening at " + uri);
	}
}
