/* Stand-in for the feature server, JDK only, on loopback. It answers the paths that the platform
 * posts to: the time, the ad countries, the feature list, the full-screen game, and the images
 * that those answers name. Its games come from games.txt beside this file. */
package featureserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeatureServer {
	private static final Path DIR = Paths.get("stubs", "featureserver");

	private final HttpServer server;
	private final List<String[]> games = new ArrayList<String[]>();

	/** Starts the server on the given port of the loopback address; 0 takes a free one. */
	public FeatureServer(int port) throws IOException {
		for (String line : Files.readAllLines(DIR.resolve("games.txt"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				games.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to give the platform as its dm.server setting. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String json = null;
		if (path.equals("/featureview/gettime/")) {
			json = "{\"date\":" + System.currentTimeMillis() / 1000 + "}";
		} else if (path.equals("/feature_server/geo-ip/test.php")) {
			json = "{\"retcode\":0,\"country\":\"US\",\"adMobCountries\":[\"US\",\"GB\"]}";
		} else if (path.equals("/featureview/getfeatureview/")) {
			json = "{\"data\":" + featureList() + "}";
		} else if (path.equals("/feature_server/fullScreen/get.php")) {
			json = fullScreenGame(formValue(form, "installedGames"));
		} else if (path.matches("/images/[A-Za-z0-9_]+\\.png") && Files.exists(DIR.resolve(path.substring(8)))) {
			send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve(path.substring(8))));
			return;
		}
		if (json == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	private String featureList() {
		StringBuilder list = new StringBuilder("[");
		for (int i = 0; i < games.size(); i++) {
			String[] game = games.get(i);
			list.append(i == 0 ? "" : ",").append("{\"pkgname\":\"").append(game[0])
					.append("\",\"description\":\"").append(game[1])
					.append("\",\"marketurl\":\"market://details?id=").append(game[0])
					.append("\",\"imageurl\":\"").append(address()).append("/images/").append(game[2])
					.append("\",\"priority\":").append(i + 1).append('}');
		}
		return list.append(']').toString();
	}

	/** The first listed game that is not installed, or the answer that all are. */
	private String fullScreenGame(String installedGames) {
		List<String> installed = Arrays.asList(installedGames.split(","));
		for (int i = 0; i < games.size(); i++) {
			String[] game = games.get(i);
			if (!installed.contains(game[0])) {
				return "{\"retcode\":0,\"message\":\"ok\",\"game\":{\"package\":\"" + game[0] + "\",\"image\":\""
						+ address() + "/images/" + game[3] + "\",\"index\":" + i + ",\"times\":1,\"entiretimes\":0,"
						+ "\"lastmodified\":" + System.currentTimeMillis() + "}}";
			}
		}
		return "{\"retcode\":0,\"message\":\"you have installed all fs games.\"}";
	}

	private static String formValue(String form, String name) throws IOException {
		for (String pair : form.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return "";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
