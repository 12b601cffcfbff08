/*
 * Builds a multipart/form-data body as an ordered list of prebuilt header byte arrays and File
 * references. Files are read only when the body is written. getContentLength sums the same pieces
 * that writeTo later emits, which lets HttpHelper declare the length before streaming. Progress is
 * a running total that counts header bytes as well as file bytes.
 */
package com.p.lib.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data body of text fields and files, written to a stream while its listener is
 * told the bytes sent so far.
 */
public class ProgressMultiPartEntity {
	/**
	 * Called on the thread that writes the body, not the main thread.
	 */
	public interface ProgressListener {
		void transferred(long num);
	}

	/**
	 * The boundary is derived from the creation time, so entities made in the same millisecond
	 * share it. It must not occur inside any part's content.
	 */
	private final String boundary = "----ProgressMultiPart" + System.currentTimeMillis();
	private final ProgressListener listener;
	/** byte[] or File, in the order they are written */
	private final List<Object> parts = new ArrayList<Object>();

	public ProgressMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	public void addPart(String name, String value) {
		// A text field is a single byte array: header, blank line, value and closing CRLF. Name
		// and value are inserted exactly as given.
		parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n"));
	}

	/**
	 * A file becomes three parts: its header, the File itself, and a CRLF. The File is read only
	 * at write time, so its size must not change between getContentLength and writeTo.
	 */
	public void addPart(String name, File file) {
		parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
		parts.add(file);
		parts.add(bytes("\r\n"));
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public long getContentLength() {
		// Starts from the closing boundary's size and adds each part. File sizes come from
		// File.length(), which is 0 for a file that does not exist.
		long length = end().length;
		for (Object part : parts) {
			length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
		}
		return length;
	}

	public void writeTo(OutputStream out) throws IOException {
		// sent counts every byte written, headers included, so the last report equals
		// getContentLength() when no file changed in between.
		long sent = 0;
		byte[] buffer = new byte[8192];
		for (Object part : parts) {
			if (part instanceof File) {
				InputStream in = new FileInputStream((File) part);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						// Reports follow every buffer read from a file, at most 8192 bytes each,
						// added to the total so far.
						sent = transferred(sent + n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write((byte[]) part);
				sent = transferred(sent + ((byte[]) part).length);
			}
		}
		// The closing "--boundary--" line ends the body. Its bytes are reported before the flush.
		byte[] end = end();
		out.write(end);
		transferred(sent + end.length);
		out.flush();
	}

	private long transferred(long sent) {
		if (listener != null) {
			listener.transferred(sent);
		}
		return sent;
	}

	private byte[] end() {
		return bytes("--" + boundary + "--\r\n");
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
