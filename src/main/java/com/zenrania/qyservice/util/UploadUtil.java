/*
 * Sends one file to a URL as a multipart/form-data POST, under the form field "file", and returns
 * the reply body. It writes the part headers, copies the file in 1 KB chunks, writes the closing
 * boundary and then reads the reply. A status other than 200, or any exception along the way,
 * gives an empty string, and the connection is disconnected in every path that opened one.
 */
package com.zenrania.qyservice.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadUtil {

	/**
	 * 以multipart/form-data上传文件，返回服务端应答，失败时为空字符串
	 */
	public static String uploadFile(File file, String requestUrl) {
		// A random UUID as the boundary makes it unlikely to occur inside the file's bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			// The file is read as raw bytes and sent as application/octet-stream, whatever its
			// type.
			InputStream in = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len;
			while ((len = in.read(bytes)) != -1) {
				out.write(bytes, 0, len);
			}
			in.close();
			// The leading CRLF ends the file data, and the trailing "--" marks this part as the
			// last one.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
			out.close();
			// Reading the status is what completes the request, so it must come after the body
			// stream is closed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i("UploadUtil", "上传失败：" + conn.getResponseCode());
				return "";
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops the line breaks, so a reply spread over several lines comes back
			// joined with no separators.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
