package com.teldezo.guobo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.teldezo.guobo.entity.WenboException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	public static volatile int requests;
	public static volatile String lastQuery;
	private HttpServer server;
	private HttpClient client = new HttpClient(RuntimeEnvironment.getApplication());

	/** Starts a server on 127.0.0.1 that answers every path with code and body. */
	public static HttpServer serve(final int code, final String body) throws IOException {
		requests = 0;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests++;
			lastQuery = exchange.getRequestURI().getQuery();
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(code, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String address(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static String md5(String url) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())));
	}

	@After
	public void tearDown() {
		System.clearProperty("guobo.server");
		if(server != null) server.stop(0);
	}

	@Test
	public void okGivesBody() throws Exception {
		server = serve(200, "hello");
		assertEquals("hello", new Scanner(client.get(address(server) + "/a").asStream()).next());
	}

	@Test
	public void failuresAreTriedAgainOnlyForServerAndIoErrors() throws Exception {
		server = serve(404, "no");
		expectFailure(address(server));
		assertEquals(1, requests);
		server.stop(0);
		server = serve(500, "down");
		expectFailure(address(server));
		assertEquals(4, requests);
		server.stop(0);
		expectFailure(address(server));
	}

	private void expectFailure(String url) {
		try {
			client.get(url);
			fail();
		} catch(WenboException e) {
		}
	}

	@Test
	public void mediaIsFetchedOnceIntoFileNamedByMd5() throws Exception {
		server = serve(200, "song");
		String url = address(server) + "/song.mp3";
		String path = client.getMedia(url);
		assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), md5(url)).getPath(), path);
		assertEquals("song", new String(Files.readAllBytes(new File(path).toPath())));
		assertEquals(path, client.getMedia(url));
		assertEquals(1, requests);
	}

	@Test
	public void droppedDownloadFailsAndIsNotCached() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("so".getBytes());
			exchange.getResponseBody().flush();
			throw new IOException("dropped");
		});
		server.start();
		String url = address(server) + "/song.mp3";
		try {
			client.getMedia(url);
			fail();
		} catch(WenboException e) {
		}
		assertFalse(client.isContain(url));
	}

	@Test
	public void updateJsonGivesServersVersion() throws Exception {
		server = serve(200, "{\"version\":\"1.9.0\"}");
		System.setProperty("guobo.server", address(server));
		assertEquals("1.9.0", client.getUpdateJson("1.8.1").getVersion());
		assertEquals("1.8.1", lastQuery);
	}
}
