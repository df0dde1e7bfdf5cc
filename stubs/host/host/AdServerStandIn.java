// Stand-in for the ad server (http://adserver.example/bbmf/...), which can't be had: a local HTTP
// server that answers the SDK header request and the house-ad request with bytes in the formats of
// AdHeaderDecode and HouseAdDecode, built from what its caller gives it, and records the click
// posts. start() points the JVM's standard proxy settings (http.proxyHost, http.proxyPort) at it,
// so the code's URLs stay as they are.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServerStandIn {
	private final ByteArrayOutputStream sdks = new ByteArrayOutputStream();
	private int sdkCount = 0;
	private int flushTime = 20;
	private byte[] houseAd = null;
	private HttpServer server;
	/** The bodies of the click posts, in order. */
	public final List<String> clicks = new CopyOnWriteArrayList<String>();

	/** Adds an SDK to the header: its code, its rate, its simultaneous flag and its failover code. */
	public AdServerStandIn sdk(int code, int rate, boolean simultaneous, int failover) {
		sdks.write(code);
		sdks.write(rate);
		sdks.write(simultaneous ? 1 : 0);
		sdks.write(failover);
		sdkCount++;
		return this;
	}

	/** Seconds between two ads, as the header gives them. */
	public AdServerStandIn flushTime(int seconds) {
		flushTime = seconds;
		return this;
	}

	/** The house ad: an icon with a text, and the link a click opens. */
	public AdServerStandIn iconTextAd(int adId, byte[] icon, String text, String href) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(1);
			out.writeInt(adId);
			out.writeInt(icon.length);
			out.write(icon);
			byte[] word = text.getBytes(StandardCharsets.UTF_8);
			out.writeShort(word.length);
			out.write(word);
			byte[] link = href.getBytes(StandardCharsets.UTF_8);
			out.writeShort(link.length);
			out.write(link);
			houseAd = bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public AdServerStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/bbmf/application_headFile.action", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			new DataOutputStream(body).writeShort(flushTime);
			body.write(sdkCount);
			sdks.writeTo(body);
			answer(exchange, true, body.toByteArray());
		});
		server.createContext("/bbmf/application_testHouseAd.action",
				exchange -> answer(exchange, houseAd != null, houseAd));
		server.createContext("/bbmf/application_clickRecord.action", exchange -> {
			clicks.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Version (2 bytes), success flag (1), MD5 of the payload (16), then the payload.
	 */
	private static void answer(HttpExchange exchange, boolean success, byte[] payload) throws IOException {
		exchange.getRequestBody().readAllBytes();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(0);
		body.write(1);
		body.write(success ? 1 : 0);
		if (success) {
			try {
				body.write(MessageDigest.getInstance("MD5").digest(payload));
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
			body.write(payload);
		}
		byte[] bytes = body.toByteArray();
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
