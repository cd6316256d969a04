/*
 * Stand-in for the app's server at Util.url, and for the address service that Util.getAdd asks
 * through Java's http proxy setting: a small HTTP server on 127.0.0.1. It serves the pictures
 * under qc4sproject/pic/ from stubs/pic, keeps the wanshan submissions, answers the forum list
 * from stubs/forum.txt, and gives the address of the nearest shop in the app's own data file.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

	/** One wanshan submission: its query parameters, and the picture when flag is 1. */
	public static class Submission {
		public final Map<String, String> params;
		public final byte[] pic;

		Submission(Map<String, String> params, byte[] pic) {
			this.params = params;
			this.pic = pic;
		}
	}

	public final List<Submission> submissions = Collections.synchronizedList(new ArrayList<Submission>());
	private HttpServer server;

	public AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/qc4sproject/pic/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File file = new File("stubs/pic", new File(ex.getRequestURI().getPath()).getName());
				if (file.isFile()) {
					reply(ex, 200, Files.readAllBytes(file.toPath()));
				} else {
					reply(ex, 404, new byte[0]);
				}
			}
		});
		server.createContext("/qc4sproject/wanshan", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> params = query(ex);
				byte[] body = ex.getRequestBody().readAllBytes();
				submissions.add(new Submission(params, "1".equals(params.get("flag")) ? body : null));
				String name = params.get("name");
				reply(ex, 200, (name == null || name.strip().isEmpty() ? "0" : "1").getBytes());
			}
		});
		server.createContext("/qc4sproject/forumlist", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String fid = query(ex).get("fid");
				StringBuilder sb = new StringBuilder();
				for (String line : Files.readAllLines(new File("stubs/forum.txt").toPath())) {
					String[] f = line.split("\t");
					if (f[0].equals(fid)) {
						sb.append(f[1]).append('\t').append(f[2]).append('\n');
					}
				}
				reply(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		// Asked through the proxy setting: the request names the address service's own host.
		server.createContext("/maps/geo", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String[] q = query(ex).get("q").split(",");
				double lat = Double.parseDouble(q[0]);
				double lon = Double.parseDouble(q[1]);
				String add = null;
				// min holds squared degrees, so only a shop within 0.1 degree yields an address;
				// elsewhere this stub answers 602, where the real service could still name a
				// street.
				double min = 0.1 * 0.1;// 约10公里外视为未知地址
				for (String line : Files.readAllLines(new File("src/main/res/raw/shops.txt").toPath())) {
					String[] f = line.split("\t", -1);
					double d = Math.pow(Double.parseDouble(f[7]) - lat, 2) + Math.pow(Double.parseDouble(f[8]) - lon, 2);
					if (d < min) {
						min = d;
						add = f[4];
					}
				}
				if (add == null) {
					reply(ex, 200, "602,0,0,0".getBytes());
					return;
				}
				// 国家前缀 + 街道 + 空格 + 门牌号
				Matcher m = Pattern.compile("(.*?)(\\d+号)").matcher(add);
				String text = m.matches() ? m.group(1) + " " + m.group(2) : add;
				reply(ex, 200, ("200,8,\"中国" + text + "\"").getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
