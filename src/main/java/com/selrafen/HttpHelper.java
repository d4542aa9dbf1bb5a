/*
 * Sends GET or POST requests with 10 s timeouts and returns the whole response body as an
 * in-memory stream, or null on any failure.
 */
package com.selrafen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpHelper 
{
	static InputStream post(String url, byte[] data) 
	{
		return request("POST", url, data);
	}

	static InputStream get(String url) 
	{
		return request("GET", url, null);
	}

	// 服务器没有返回内容时为null
	private static InputStream request(String method, String url, byte[] data) 
	{
		HttpURLConnection conn = null;
		try 
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			// Only post passes data. Data turns on output and writes the body before the response
			// code is read.
			if (data != null) 
			{
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			// Any status other than 200 gives null, the same as an empty body does.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) 
			{
				return null;
			}
			InputStream in = conn.getInputStream();
			// The body is read in full, so the connection can be disconnected in finally while the
			// caller still reads from memory.
			byte[] body = in.readAllBytes();
			in.close();
			return body.length == 0 ? null : new ByteArrayInputStream(body);
		} 
		catch (IOException e) 
		{
			// Errors are logged together with the URL and become null.
			AdUtils.log(url + ": " + e);
			return null;
		} 
		finally 
		{
			if (conn != null) 
			{
				conn.disconnect();
			}
		}
	}
}
