package com.ralnetec.virtualworld.servers.connects;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends one local file to an upload endpoint. Wire format: a multipart/form-data POST with a single
 * part named "file" carrying the file name; the server answers
 * {"result":"1","url":"<absolute URL>","fileName":"<stored name>"} or {"result":"0","message":...}.
 */
public class FileUploader {

	/**
	 * Returns the uploaded file's URL, or null when the file cannot be read, the server cannot be
	 * reached or it gives no URL.
	 */
	public static String getURLFileUploaded(String localPath, String uploadUrl) {
		HttpURLConnection conn = null;
		try {
			File file = new File(localPath);
			String boundary = "----VirtualWorld" + System.nanoTime();

			conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setChunkedStreamingMode(8192);

			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) out.write(chunk, 0, n);
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			return new JSONObject(JsonParser.readAll(conn.getInputStream())).getString("url");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
