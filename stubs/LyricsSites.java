/*
 * Stand-in for the two lyrics sites that One fetches, which can't be reached here: a small HTTP
 * server that plays both from the catalogue stubs/songs.txt. start() points Java's HTTP proxy at
 * it, so One's URLs stay as they are. Not part of the app.
 */
package com.draletro.lyricsfinder;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LyricsSites {
	static HttpServer server;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		List<String[]> songs = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/songs.txt")))
			if (!line.startsWith("#"))
				songs.add(line.split("\\|"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host");
			String page = page(host.contains("letssingit") ? "1" : host.contains("rapgenius") ? "2" : "",
					exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), songs);
			byte[] body = (page == null ? "Not found" : page).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	/** The page at path on the given site, or null where there is none. */
	static String page(String site, String path, String rawQuery, List<String[]> songs) {
		String base = site.equals("1") ? "http://www.letssingit.com/" : "http://rapgenius.com/";
		if (path.matches("/\\d+-lyrics")) {
			int n = Integer.parseInt(path.substring(1, path.indexOf('-')));
			if (n >= songs.size() || !songs.get(n)[0].equals(site))
				return null;
			String[] lines = Arrays.copyOfRange(songs.get(n), 3, songs.get(n).length);
			if (site.equals("2"))
				lines[0] = "<a href=\"" + base + n + "-annotation\">" + lines[0] + "</a>";
			return "<html><body><div " + (site.equals("1") ? "id" : "class") + "=\"lyrics\">"
					+ String.join("<br />", lines) + "</div></body></html>";
		}
		if (!path.equals(site.equals("1") ? "/cgi-exe/am.cgi" : "/search") || rawQuery == null)
			return null;
		String query = "";
		for (String pair : rawQuery.split("&"))
			if (pair.startsWith(site.equals("1") ? "s=" : "q="))
				query = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
		StringBuilder list = new StringBuilder();
		for (int n = 0; n < songs.size(); n++) {
			String[] song = songs.get(n);
			List<String> words = Arrays.asList((song[1] + " " + song[2]).toLowerCase().split("[^\\p{L}\\p{Nd}]+"));
			if (song[0].equals(site) && words.containsAll(Arrays.asList(query.trim().toLowerCase().split("\\s+"))))
				list.append("<li><a href=\"" + base + n + "-lyrics\">" + song[1] + " - " + song[2] + "</a></li>");
		}
		return "<html><body>" + (site.equals("1") ? "<div class=\"center\">" + list + "</div>" : "<ul>" + list + "</ul>")
				+ "</body></html>";
	}
}
