/*
 * Wraps the HTTP library's in-memory multipart file part, passing the bytes, MIME type and file
 * name straight through to it.
 */
package net._1am.android.util.net;

/**
 * A file part of a multipart post, held in memory.
 */
public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody {

	public ByteArrayBody(byte[] data, String mimeType, String fileName) {
		super(data, mimeType, fileName);
	}

}
