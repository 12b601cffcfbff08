/*
 * Runs BaseService's static GET, form POST, raw-content POST and multipart calls against a JDK
 * HttpServer on a free loopback port. The server records each request's method and URI, content
 * type, X-Token header and body, and answers with reply. Answers arrive asynchronously, so tests
 * poll with waitFor on seen or got before asserting. The offline test fakes a disconnected network
 * through the connectivity shadow. The ServiceResponse test checks its success and message rules
 * directly, with no request.
 */
package com.p.lib.service;

import static cc.ixladex.schoolbus.Harness.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.ArrayListResponse;
import com.p.lib.entity.res.BaseResponse;
import com.p.lib.entity.res.BeanResponse;
import com.p.lib.entity.res.StringResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** BaseService against an HTTP server on 127.0.0.1 that records what it got and answers reply. */
@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {
	/**
	 * A fresh folder per test holds the upload files and is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private HttpServer server;
	private String api;
	/**
	 * Volatile because the handler thread writes the recorded fields and reads reply, while the
	 * test thread does the reverse.
	 */
	private volatile String reply = "{\"code\":200}", request, type, token;
	private volatile byte[] body;
	private ServiceResponse<?> got;
	private final List<String> seen = new ArrayList<>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context at "/" receives every path, including /api/list.
		server.createContext("/", x -> {
			type = x.getRequestHeaders().getFirst("Content-Type");
			token = x.getRequestHeaders().getFirst("X-Token");
			// Every field is recorded before the response is sent, so they are set by the time the
			// client's callback runs.
			body = x.getRequestBody().readAllBytes();
			request = x.getRequestMethod() + " " + x.getRequestURI();
			byte[] out = reply.getBytes(UTF_8);
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		// Built after start so that it carries the port actually chosen.
		api = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void stop() {
		server.stop(0);
	}


	/** GET sends path and query, POST a form; each answer is parsed into the callback's generic type. */
	@Test
	public void getAndPostParseIntoTheCallbackType() {
		// reply is read per request, so it must be set before each call.
		reply = "{\"code\":200,\"data\":[{\"fileName\":\"a.txt\"}]}";
		ParamPost query = ParamPost.build("q", "a b");
		// Path segments are appended to the URL, giving /api/list. The value "a b" is form-encoded
		// into the query as a+b.
		query.getPathes().add("list");
		// The callback's type argument decides the parse target, here a list of StringResponse.
		BaseService.get(api, query, new SimpleServiceCallback<ArrayListResponse<StringResponse>>() {
			@Override
			public void done(int what, ServiceResponse<ArrayListResponse<StringResponse>> res) {
				seen.add(res.data.data.get(0).fileName);
			}
		});
		waitFor(() -> !seen.isEmpty());
		assertEquals("GET /api/list?q=a+b", request);
		reply = "{\"code\":200,\"message\":\"好\",\"data\":{\"fileName\":\"b.txt\"}}";
		BaseService.post(api, ParamPost.build("name", "张三"), new ServiceCallback<BeanResponse<StringResponse>>() {
			@Override
			public void done(int what, ServiceResponse<BeanResponse<StringResponse>> res) {
				seen.add(res.data.data.fileName + res.getMessage() + res.isResponseSuccess());
			}

			@Override
			public void error(String msg) {
				fail(msg);
			}
		});
		waitFor(() -> seen.size() == 2);
		assertEquals(List.of("a.txt", "b.txt好true"), seen);
		assertEquals("POST /api application/x-www-form-urlencoded; charset=UTF-8", request + " " + type);
		// The form value is sent as its UTF-8 bytes, percent-encoded.
		assertEquals("name=%E5%BC%A0%E4%B8%89", new String(body, UTF_8));
	}

	/** The global handler sees each answer first; returning true consumes it. */
	@Test
	public void globalHandlerComesFirstAndMayConsume() {
		for (boolean consume : new boolean[] {true, false}) {
			// seen.add always returns true, so the handler returns consume. The first round (true)
			// records only "handler"; the second (false) records "handler" then "callback", for
			// three entries in all.
			BaseService.setSimpleServiceCallbackHandler((code, res) -> seen.add("handler") && consume);
			BaseService.get(api, new ParamPost(), new SimpleServiceCallback<BaseResponse>() {
				@Override
				public void done(int what, ServiceResponse<BaseResponse> res) {
					seen.add("callback");
				}
			});
			// Waits for 1 entry in the consuming round and 3 in the passing one.
			waitFor(() -> seen.size() >= (consume ? 1 : 3));
		}
		assertEquals(List.of("handler", "handler", "callback"), seen);
	}

	/** Offline, ServiceCallback gets error and SimpleServiceCallback done with "网络未连接"; nothing is sent. */
	@Test
	public void offlineTellsTheCallbackAndSendsNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected active network makes both calls fail before anything is sent.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		BaseService.get(api, new ParamPost(), new ServiceCallback<BaseResponse>() {
			@Override
			public void done(int what, ServiceResponse<BaseResponse> res) {
				fail();
			}

			@Override
			public void error(String msg) {
				seen.add(msg);
			}
		});
		BaseService.post(api, new ParamPost(), new SimpleServiceCallback<BaseResponse>() {
			@Override
			public void done(int what, ServiceResponse<BaseResponse> res) {
				seen.add(res.getMessage() + res.isResponseSuccess());
			}
		});
		// Asserted without waiting, so both callbacks ran on the calling thread during the calls.
		assertEquals(List.of("网络未连接", "网络未连接false"), seen);
		// The server never recorded a request.
		assertNull(request);
	}

	/** A malformed body gives null data and the parse error as the message. */
	@Test
	public void malformedBodyGivesNullDataAndTheError() {
		// Truncated JSON that cannot be parsed.
		reply = "{\"code\":";
		BaseService.get(api, new ParamPost(), new SimpleServiceCallback<BaseResponse>() {
			@Override
			public void done(int what, ServiceResponse<BaseResponse> res) {
				got = res;
			}
		});
		waitFor(() -> got != null);
		assertNull(got.data);
		assertFalse(got.isResponseSuccess());
		assertTrue(got.getMessage(), got.getMessage().length() > 0);
		// The HTTP status is still kept even though parsing failed.
		assertEquals(200, got.responseCode);
	}

	/** ServiceResponse: success needs a BaseResponse with code 200; the body's message wins over errorMsg, null gives "". */
	@Test
	public void responseSuccessAndMessage() {
		ServiceResponse<Object> res = new ServiceResponse<>();
		res.errorMsg = null;
		assertFalse(res.isResponseSuccess());
		assertEquals("", res.getMessage());
		res.errorMsg = "断开";
		// Code 201 is not success, and with no body message, errorMsg is used.
		res.data = new Gson().fromJson("{\"code\":201}", BaseResponse.class);
		assertFalse(res.isResponseSuccess());
		assertEquals("断开", res.getMessage());
		res.data = new Gson().fromJson("{\"code\":200,\"message\":\"好\"}", BaseResponse.class);
		assertTrue(res.isResponseSuccess());
		assertEquals("好", res.getMessage());
		// A plain String is not a BaseResponse, so even text containing code 200 is not success.
		res.data = "{\"code\":200}";
		assertFalse(res.isResponseSuccess());
	}

	/** POST with a content type sends that body and type, with params in the query and the headers. */
	@Test
	public void postSendsContentWithItsType() {
		// The params go into the query, the second ParamPost into the headers, and the content
		// type and body are sent as given.
		BaseService.post(api, ParamPost.build("k", "v"), ParamPost.build("X-Token", "t1"), "application/json", "{\"名\":1}",
				recording());
		waitFor(() -> got != null);
		assertTrue(got.isResponseSuccess());
		assertEquals("POST /api?k=v application/json t1", request + " " + type + " " + token);
		assertEquals("{\"名\":1}", new String(body, UTF_8));
	}

	/** Multipart upload of a map of files and of a list under one name, with the progress reaching the body's size. */
	@Test
	public void multipartUploadReportsProgress() throws Exception {
		File a = dir.newFile("a.txt"), b = dir.newFile("b.txt");
		// Non-ASCII content checks that the file bytes arrive intact.
		Files.writeString(a.toPath(), "甲乙");
		Files.writeString(b.toPath(), "BBBB");
		AtomicLong sent = new AtomicLong();
		HashMap<String, File> files = new HashMap<>();
		files.put("photo", a);
		// The progress callback keeps the latest byte count; by the end it equals the body length
		// the server read.
		BaseService.post(api, ParamPost.build("k", "v"), recording(), files, sent::set);
		waitFor(() -> got != null);
		// part needs the boundary from this header.
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		assertEquals(body.length, sent.get());
		// A plain parameter part has no filename.
		assertEquals("v", part("k", null));
		assertEquals("甲乙", part("photo", "a.txt"));
		got = null;
		// The list overload sends every file under the one field name "files".
		BaseService.post(api, new ParamPost(), new SimpleServiceCallback<BaseResponse>() {
			@Override
			public void done(int what, ServiceResponse<BaseResponse> res) {
				got = res;
			}
		}, "files", List.of(a, b), sent::set);
		waitFor(() -> got != null);
		assertEquals(body.length, sent.get());
		assertEquals("甲乙", part("files", "a.txt"));
		assertEquals("BBBB", part("files", "b.txt"));
	}

	/** A callback that keeps the answer in got and fails on an offline error. */
	private ServiceCallback<BaseResponse> recording() {
		return new ServiceCallback<BaseResponse>() {
			@Override
			public void done(int what, ServiceResponse<BaseResponse> res) {
				got = res;
			}

			@Override
			public void error(String msg) {
				fail(msg);
			}
		};
	}

	/** The content of the part with that name (and file name) in the last multipart body. */
	private String part(String name, String file) {
		// The boundary is everything after the first '='; for example, "multipart/form-data;
		// boundary=XY" gives "XY".
		String boundary = type.substring(type.indexOf('=') + 1);
		// Matches the opening boundary and the Content-Disposition with the name and an optional
		// filename. It then skips any further header lines and the blank line, and lazily captures
		// the content up to CRLF and the next boundary. DOTALL lets the content span lines.
		Matcher m = Pattern.compile("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (file == null ? "" : "; filename=\"" + file + "\"") + "\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--" + boundary,
				Pattern.DOTALL).matcher(new String(body, UTF_8));
		// null when no part has that name and file name.
		return m.find() ? m.group(1) : null;
	}
}
