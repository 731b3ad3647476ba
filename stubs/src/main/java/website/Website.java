package website;

// Stand-in for the mod's website (updates, badges, cosmetics, presets, stats, share and packeditor .example) and for
// the game's download server piston-data.mojang.com: one HTTPS server that keeps what is posted and answers from it
// and from a data folder. Its key is the JVM's javax.net.ssl.keyStore, made by stubs/website/certs.sh.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public final class Website {
	/** What a GET reads from the data folder, by host and path. */
	private static final String[][] FILES = {
			{"cosmetics\\.example/api/cosmetics", "cosmetics.json"},
			{"cosmetics\\.example/api/cosmetics/img/(\\d+)", "cosmetics/$1.png"},
			{"presets\\.example/api/crosshairs", "crosshairs.json"},
			{"presets\\.example/api/crosshairs/img/(\\d+)", "crosshairs/$1.png"},
			{"updates\\.example/downloads/([\\w.-]+\\.jar)", "downloads/$1"},
			{"packeditor\\.example/announcements\\.json", "announcements.json"},
			{"piston-data\\.mojang\\.com/v1/objects/\\w+/client\\.jar", "client.jar"}};
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Badge registrations by uuid, as posted (secret and cosmetic picks). */
	public final Map<String, JsonObject> badges = new ConcurrentHashMap<>();
	/** Shared looks by id, as posted. */
	public final Map<String, String> looks = new ConcurrentHashMap<>();
	/** The stats pings, as posted. */
	public final List<JsonObject> pings = new CopyOnWriteArrayList<>();
	/** Every request, as "GET host/path" with the range asked for, if any. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final Path data;
	private final HttpsServer server;

	private Website(Path data, int port) throws Exception {
		this.data = data;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", x -> {
			try {
				handle(x);
			} catch (Exception e) {
				JsonObject error = new JsonObject();
				error.addProperty("error", e.toString());
				send(x, 500, error.toString());
			} finally {
				x.close();
			}
		});
		server.start();
	}

	/** Serves the data folder {@code data} on 127.0.0.1:{@code port}. */
	public static Website start(Path data, int port) throws Exception {
		return new Website(data, port);
	}

	public void stop() {
		server.stop(0);
	}

	/** {@code java -Djavax.net.ssl.keyStore=target/website/server.jks -Djavax.net.ssl.keyStorePassword=changeit website.Website <data folder> [port]} */
	public static void main(String[] args) throws Exception {
		start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 443);
		System.out.println("Website stand-in serving " + args[0]);
	}

	private void handle(HttpExchange x) throws IOException {
		String at = x.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "") + x.getRequestURI().getPath();
		String range = x.getRequestHeaders().getFirst("Range");
		requests.add(x.getRequestMethod() + " " + at + (range == null ? "" : " " + range));
		if (x.getRequestMethod().equals("POST")) {
			JsonObject in = JsonParser.parseString(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getAsJsonObject();
			switch (at) {
				case "badges.example/api/badge/register" -> {
					String uuid = in.get("uuid").getAsString();
					JsonObject had = badges.get(uuid);
					// the first install to register a uuid owns it
					if (had != null && !had.get("secret").equals(in.get("secret"))) {
						send(x, 403, "{\"error\":\"that name is registered by another install\"}");
					} else {
						if (in.get("remove").getAsBoolean()) badges.remove(uuid); else badges.put(uuid, in);
						send(x, 200, "{}");
					}
				}
				case "badges.example/api/badge/lookup" -> {
					JsonArray have = new JsonArray();
					JsonObject cosmetics = new JsonObject();
					for (JsonElement id : in.getAsJsonArray("ids")) {
						JsonObject b = badges.get(id.getAsString());
						if (b == null) continue;
						have.add(id);
						cosmetics.add(id.getAsString(), b.get("cosmetics"));
					}
					JsonObject out = new JsonObject();
					out.add("have", have);
					out.add("cosmetics", cosmetics);
					send(x, 200, out.toString());
				}
				case "share.example/api/looks" -> {
					if (!in.has("groups") || !in.get("groups").isJsonArray()) {
						send(x, 400, "{\"error\":\"that isn't a look\"}");
						return;
					}
					StringBuilder id = new StringBuilder();
					while (id.length() < 8) id.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(36)));
					looks.put(id.toString(), in.toString());
					send(x, 200, "{\"id\":\"" + id + "\"}");
				}
				case "stats.example/api/ping" -> {
					pings.add(in);
					send(x, 200, "{}");
				}
				default -> send(x, 404, "{\"error\":\"not found\"}");
			}
			return;
		}
		if (at.startsWith("share.example/api/looks/")) {
			String look = looks.get(at.substring("share.example/api/looks/".length()));
			if (look == null) send(x, 404, "{\"error\":\"no such look\"}"); else send(x, 200, look);
			return;
		}
		Path f = null;
		// Any hash in a piston-data.mojang.com object path gets the one client.jar here, whereas
		// that server serves each object under its own hash.
		for (String[] p : FILES) if (at.matches(p[0])) f = data.resolve(at.replaceAll(p[0], p[1]));
		if (f == null || !Files.isRegularFile(f)) {
			send(x, 404, "{\"error\":\"not found\"}");
			return;
		}
		byte[] b = Files.readAllBytes(f);
		String name = f.getFileName().toString();
		x.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
				: name.endsWith(".png") ? "image/png" : "application/java-archive");
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher r = range == null ? null : RANGE.matcher(range);
		if (r == null || !r.matches() || r.group(1).isEmpty() && r.group(2).isEmpty()) {
			send(x, 200, b);
			return;
		}
		int from = r.group(1).isEmpty() ? Math.max(0, b.length - Integer.parseInt(r.group(2))) : Integer.parseInt(r.group(1));
		int to = r.group(1).isEmpty() || r.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(r.group(2)));
		if (from > to) {
			x.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			send(x, 416, new byte[0]);
			return;
		}
		x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		send(x, 206, Arrays.copyOfRange(b, from, to + 1));
	}

	private static void send(HttpExchange x, int code, String json) throws IOException {
		x.getResponseHeaders().set("Content-Type", "application/json");
		send(x, code, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int code, byte[] body) throws IOException {
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
	}
}
