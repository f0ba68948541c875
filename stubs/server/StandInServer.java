/*
 * Stand-in for the festival's two web hosts, data.example and api.festival.example, which can't be
 * had here. One small server on 127.0.0.1, http on port 80 and https on port 443 with its own
 * certificate (stubs/server.p12, made once with keytool for both host names):
 * - /api/app/2018/PATH sends the file PATH of the folder it was started on (the six data files,
 *   images/full/NAME, images/thumbs/NAME), with Last-Modified from the file's time, and 304 when
 *   If-Modified-Since is not older than the file;
 * - /api/app/voucher/CODE always refuses (403): no voucher code is valid here;
 * - anything else is 404.
 * The app's URLs stay as they are: stubs/hosts, given to the JVM with -Djdk.net.hosts.file, points
 * the host names at this machine, and -Djavax.net.ssl.trustStore=stubs/server.p12 trusts the
 * certificate (see the pom's stub.jvm.args).
 * Run alone: java -cp target/classes server.StandInServer FOLDER
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {

	private static final String DATA_PATH = "/api/app/2018/";
	private static final String VOUCHER_PATH = "/api/app/voucher/";
	private static final String KEYSTORE = "stubs/server.p12";
	private static final char[] PASSWORD = "drumherum".toCharArray();

	private final File folder;
	private final HttpServer http;
	private final HttpsServer https;

	/**
	 * Serves folder on 127.0.0.1, ports 80 and 443, until stop().
	 */
	public StandInServer(File folder) throws Exception {
		this.folder = folder.getCanonicalFile();
		InetSocketAddress loopback = new InetSocketAddress("127.0.0.1", 0);
		http = HttpServer.create(new InetSocketAddress(loopback.getAddress(), 80), 0);
		https = HttpsServer.create(new InetSocketAddress(loopback.getAddress(), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		http.createContext("/", this);
		https.createContext("/", this);
		http.start();
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		int status = answer(exchange, path, since);
		System.out.println("[server] " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path
				+ (since != null ? " (If-Modified-Since " + since + ")" : "") + " -> " + status);
		exchange.close();
	}

	private int answer(HttpExchange exchange, String path, String since) throws IOException {
		if (path.startsWith(VOUCHER_PATH)) {
			return send(exchange, 403, null);
		}
		if (!path.startsWith(DATA_PATH)) {
			return send(exchange, 404, null);
		}
		File file = new File(folder, path.substring(DATA_PATH.length())).getCanonicalFile();
		if (!file.toPath().startsWith(folder.toPath()) || !file.isFile()) {
			return send(exchange, 404, null);
		}
		long modifiedSeconds = file.lastModified() / 1000;
		exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
				ZonedDateTime.ofInstant(Instant.ofEpochSecond(modifiedSeconds), ZoneOffset.UTC)));
		if (since != null) {
			try {
				if (ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= modifiedSeconds) {
					return send(exchange, 304, null);
				}
			} catch (RuntimeException unreadable) {
				// an unreadable date asks for the whole file
			}
		}
		return send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static int send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		return status;
	}

	public static void main(String[] args) throws Exception {
		new StandInServer(new File(args.length > 0 ? args[0] : "src/main/assets"));
		System.out.println("[server] serving " + (args.length > 0 ? args[0] : "src/main/assets") + " on 127.0.0.1:80 and :443");
	}
}
