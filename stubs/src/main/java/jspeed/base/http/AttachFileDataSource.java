/* Stand-in for the missing framework class jspeed.base.http.AttachFileDataSource: a javax.activation DataSource over an uploaded file saved by MultipartRequest, written from its callers. */
package jspeed.base.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * One uploaded file: the file name the browser sent, its content type and the file it was saved to (under the data folder's attach/tmp).
 */
public class AttachFileDataSource implements DataSource {

	private final String clientFileName;
	private final String contentType;
	private final File file;

	public AttachFileDataSource(String clientFileName, String contentType, File file) {
		this.clientFileName = clientFileName;
		this.contentType = contentType == null ? "application/octet-stream" : contentType;
		this.file = file;
	}

	/** The file name without any client folder part. */
	public String getName() {
		String n = clientFileName == null ? "" : clientFileName;
		int i = Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\'));
		return i >= 0 ? n.substring(i + 1) : n;
	}

	public String getContentType() {
		return contentType;
	}

	/** The saved file. */
	public File getFile() {
		return file;
	}

	/** The path of the saved file. */
	public String getFilePath() {
		return file.getPath();
	}

	public long getSize() {
		return file.length();
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	/** The whole content. */
	public byte[] getSource() throws IOException {
		InputStream in = getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
