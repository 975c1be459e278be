/*
 * Binds an HttpServer to loopback and starts it in the constructor, so getPort is valid at once
 * and, with port 0, reports the port the system chose. A single handler on "/" sends a POST to the
 * update path to answerUpdate and every other request to serveFile; an exception from either is
 * printed, and the exchange is closed in every case. answerUpdate builds the GBK XML from
 * update.properties and server_config.xml, while serveFile streams a file from the folder,
 * starting at the Range offset when one is given.
 */
package com.jj.mobile.stub;

import com.jj.mobile.common.MD5Util;
import com.jj.mobile.common.XMLUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the game's update server, which can't be had here. It listens on loopback and
 * serves one folder:
 * - a POST to the update path answers in GBK with a LastVersion element when the folder's APK
 *   (update.properties: apk, version, comment, compulsory) is newer than the form's cur_ver, and
 *   with a ServerConfig element, the folder's server_config.xml, when its last_update is above
 *   the form's sclu;
 * - a GET serves the folder's files, with Last-Modified and "Range: bytes=N-".
 * Start: UpdateServer FOLDER [PORT [UPDATE_PATH]]
 */
public class UpdateServer {

	private static final Charset GBK = Charset.forName("GBK");

	private final File folder;
	private final HttpServer server;

	public UpdateServer(File folder, int port, String updatePath) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				if ("POST".equals(exchange.getRequestMethod())
						&& exchange.getRequestURI().getPath().equals("/" + updatePath)) {
					answerUpdate(exchange);
				} else {
					serveFile(exchange);
				}
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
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

	private void answerUpdate(HttpExchange exchange) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), GBK);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), GBK.name()));
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><Update>");
		Properties apk = new Properties();
		File apkInfo = new File(folder, "update.properties");
		if (apkInfo.exists()) {
			try (Reader in = Files.newBufferedReader(apkInfo.toPath(), StandardCharsets.UTF_8)) {
				apk.load(in);
			}
			int version = Integer.parseInt(apk.getProperty("version"));
			if (version > Integer.parseInt(form.getOrDefault("cur_ver", "0"))) {
				File file = new File(folder, apk.getProperty("apk"));
				xml.append("<LastVersion><VersionID>").append(version).append("</VersionID>")
						.append("<FileSize>").append(file.length()).append("</FileSize>")
						.append("<FileURL>http://").append(exchange.getRequestHeaders().getFirst("Host"))
						.append('/').append(file.getName()).append("</FileURL>")
						.append("<HashCode>").append(MD5Util.getMD5(file)).append("</HashCode>")
						.append("<Comment>").append(apk.getProperty("comment", "")).append("</Comment>")
						.append("<Compulsory>").append(apk.getProperty("compulsory", "0"))
						.append("</Compulsory></LastVersion>");
			}
		}
		File config = new File(folder, "server_config.xml");
		if (config.exists()) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
					.getDocumentElement();
			String lastUpdate = XMLUtil.getTextContent(root.getElementsByTagName("last_update").item(0));
			if (Long.parseLong(lastUpdate.trim()) > Long.parseLong(form.getOrDefault("sclu", "0"))) {
				xml.append("<ServerConfig>");
				NodeList children = root.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					xml.append(XMLUtil.nodeToString(children.item(i)));
				}
				xml.append("</ServerConfig>");
			}
		}
		xml.append("</Update>");
		byte[] answer = xml.toString().getBytes(GBK);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=GBK");
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
		long length = file.length();
		long start = 0;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			start = Long.parseLong(range.substring(6, range.length() - 1));
			if (start >= length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + start + "-" + (length - 1) + "/" + length);
		}
		exchange.sendResponseHeaders(status, length - start);
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(start);
			OutputStream out = exchange.getResponseBody();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		String updatePath = args.length > 2 ? args[2] : "mobile/android/update.php";
		UpdateServer server = new UpdateServer(new File(args[0]), port, updatePath);
		System.out.println("update server stand-in on http://localhost:" + server.getPort() + "/");
	}
}
