/*
 * Stand-in for the ad servers that the four SDKs talk to; the real ones can't be had here.
 * A plain HTTP/1.1 server on 127.0.0.1:80 (stubs/hosts points the SDKs' hosts at it). It reads
 * each request line as the client sent it (400 when its target holds spaces), keeps every request
 * it got in `requests`, serves the files of the folder it is given by path, and answers 200 to any
 * other GET (the trackers' pixels). The ad routes below take the ad they serve from a plain file
 * in that folder.
 *
 * Alone: java stubs/adserver/AdServer.java <folder>
 */
package adserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
	public static class Request {
		public final String method;
		public final String host;
		public final String target;
		public final byte[] body;
		/** What an ad route read from the body. */
		public final Map<String, String> fields = new ConcurrentHashMap<>();

		Request(String method, String host, String target, byte[] body) {
			this.method = method;
			this.host = host;
			this.target = target;
			this.body = body;
		}

		public String path() {
			int query = target.indexOf('?');
			return query < 0 ? target : target.substring(0, query);
		}

		public String toString() {
			return method + " " + host + target;
		}
	}

	public final List<Request> requests = new CopyOnWriteArrayList<>();
	private final File folder;
	private ServerSocket socket;
	private Thread acceptor;

	public AdServer(File folder) {
		this.folder = folder;
	}

	public AdServer start() throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80));
		acceptor = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					new Thread(() -> serve(client)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	/** Returns once the port is free: the socket is released only when the acceptor has left accept. */
	public void stop() throws IOException {
		socket.close();
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The requests whose path ends with the given text. */
	public List<Request> to(String pathEnd) {
		List<Request> found = new CopyOnWriteArrayList<>();
		for (Request request : requests) {
			if (request.path().endsWith(pathEnd)) {
				found.add(request);
			}
		}
		return found;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
	}

	private void serve(Socket client) {
		try (client) {
			InputStream in = client.getInputStream();
			String line = readLine(in);
			if (line == null) {
				return;
			}
			// as a real server: a target with spaces makes a bad request
			String[] parts = line.split(" ");
			String host = "";
			int length = 0;
			String header;
			while ((header = readLine(in)) != null && !header.isEmpty()) {
				int colon = header.indexOf(':');
				String name = header.substring(0, colon).trim();
				String value = header.substring(colon + 1).trim();
				if (name.equalsIgnoreCase("Host")) {
					host = value.replaceFirst(":\\d+$", "");
				} else if (name.equalsIgnoreCase("Content-Length")) {
					length = Integer.parseInt(value);
				}
			}
			if (parts.length != 3) {
				client.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			Request request = new Request(parts[0], host, parts[1], in.readNBytes(length));
			requests.add(request);
			byte[] answer = answer(request);
			String status = answer == null ? "404 Not Found" : "200 OK";
			if (answer == null) {
				answer = new byte[0];
			}
			OutputStream out = client.getOutputStream();
			out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + answer.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(answer);
			out.flush();
		} catch (IOException e) {
		}
	}

	/** The named file of the folder, or null when it has none. */
	private byte[] read(String name) throws IOException {
		File file = new File(folder, name);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** The body to answer with, or null for 404. */
	private byte[] answer(Request request) throws IOException {
		if (request.path().equals("/AdShowService.asmx/GetAd")) {
			// selrafen: the ad info, as AdParser.parseAdInfo reads it
			return read("selrafen-adinfo.json");
		}
		if (request.path().equals("/webproxy/default.aspx")) {
			return jallatixAd(request);
		}
		if (request.path().startsWith("/engine/android/")) {
			// ixtavia: ?json={...}, URL-encoded; the answer by its actionId
			Matcher action = Pattern.compile("\"actionId\":(\\d+)")
					.matcher(URLDecoder.decode(request.target, StandardCharsets.UTF_8));
			return action.find() ? read("ixtavia-" + action.group(1) + ".json") : null;
		}
		byte[] file = read(request.path());
		if (file != null) {
			return file;
		}
		return request.method.equals("GET") ? new byte[0] : null;
	}

	private static String readString(ByteBuffer in) {
		byte[] text = new byte[in.getInt()];
		in.get(text);
		return new String(text, StandardCharsets.US_ASCII);
	}

	private static void writeString(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).array());
		out.writeBytes(bytes);
	}

	private static void writeInt(ByteArrayOutputStream out, String value) {
		out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Integer.parseInt(value)).array());
	}

	/**
	 * jallatix: reads the request in RequestAdMsg.GetBinaryStream's layout into the request's fields, and answers
	 * the folder's jallatix-ad.properties in the layout ResponseAdMsg.fillByStream reads.
	 */
	private byte[] jallatixAd(Request request) throws IOException {
		ByteBuffer in = ByteBuffer.wrap(request.body).order(ByteOrder.LITTLE_ENDIAN);
		request.fields.put("version", "" + in.get());
		request.fields.put("adID", "" + in.getInt());
		request.fields.put("size", "" + in.get());
		request.fields.put("model", readString(in));
		request.fields.put("systemVersion", readString(in));
		request.fields.put("network", "" + in.get());
		request.fields.put("publisherID", readString(in));
		request.fields.put("machineID", readString(in));
		request.fields.put("keyWord", readString(in));

		byte[] file = read("jallatix-ad.properties");
		if (file == null) {
			return null;
		}
		Properties ad = new Properties();
		ad.load(new ByteArrayInputStream(file));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(Integer.parseInt(ad.getProperty("status", "1")));
		writeInt(out, ad.getProperty("adID"));
		out.write(Integer.parseInt(ad.getProperty("adType", "1")));
		writeString(out, ad.getProperty("defaultHTML"));
		out.write(Integer.parseInt(ad.getProperty("actionType")));
		writeString(out, ad.getProperty("clickHTML"));
		writeString(out, ad.getProperty("checkCode"));
		writeInt(out, "0");
		writeInt(out, "0");
		writeInt(out, ad.getProperty("interval", "30"));
		writeInt(out, "0");
		writeInt(out, ad.getProperty("trackType", "0"));
		writeInt(out, ad.getProperty("trackTimeType", "0"));
		writeInt(out, "0");
		writeInt(out, "0");
		writeString(out, ad.getProperty("logoURL", ""));
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		new AdServer(new File(args[0])).start();
		System.out.println("serving " + args[0] + " on 127.0.0.1:80");
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
