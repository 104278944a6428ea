/* Stand-in for the missing framework class jspeed.base.http.MultipartRequest: a request wrapper that reads multipart/form-data and saves the uploaded files, written from its callers. */
package jspeed.base.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import jspeed.base.property.PropertyService;

/**
 * A HttpRequestWrapper for forms sent as multipart/form-data. The text fields become request
 * parameters (together with the query string). Each file is saved under the data folder
 * (setting cf.dir.data) in attach/tmp/<unique>/<file name>; getAttach/getAttachFiles give
 * them. For a file field, getParameterValues gives the file names the browser sent ("" where
 * no file was chosen), one per file input, in form order. The body is read with the servlet
 * 3.1 getParts() when the servlet is configured for it, otherwise by this class itself. A body
 * longer than maxBytes is refused. A request that isn't multipart is passed through unchanged.
 * The parsed form is kept as a request attribute, so a second MultipartRequest over the same
 * request sees the same fields and files.
 */
public class MultipartRequest extends HttpRequestWrapper {

	private static final String ATTR = MultipartRequest.class.getName() + ".FORM";

	private static int counter = 0;

	/** name -> ArrayList of String; null when the request isn't multipart */
	private LinkedHashMap params;
	/** field name -> ArrayList of AttachFileDataSource */
	private LinkedHashMap files = new LinkedHashMap();

	public MultipartRequest(HttpServletRequest request) throws IOException {
		this(request, Integer.MAX_VALUE);
	}

	public MultipartRequest(HttpServletRequest request, int maxBytes) throws IOException {
		super(request);
		Object[] form = (Object[]) request.getAttribute(ATTR);
		if (form != null) {
			params = (LinkedHashMap) form[0];
			files = (LinkedHashMap) form[1];
			return;
		}
		String ct = request.getContentType();
		if (ct == null || !ct.toLowerCase().startsWith("multipart/form-data")) return;
		long len = request.getContentLengthLong();
		if (maxBytes > 0 && len > maxBytes) throw new IOException("The upload is larger than " + maxBytes + " bytes");
		params = new LinkedHashMap();
		addQueryString(request.getQueryString());
		boolean done = false;
		try {
			Collection parts = request.getParts();
			// no parts at all: the body (if any) is still unread, so it is read here
			if (parts != null && !parts.isEmpty()) {
				readParts(parts, maxBytes);
				done = true;
			}
		} catch (IllegalStateException e) {
			// the servlet has no multipart configuration: read the body here
		} catch (javax.servlet.ServletException e) {
			// the request has no parts the container could read: read the body here
		}
		if (!done) parse(request, ct, maxBytes);
		request.setAttribute(ATTR, new Object[] { params, files });
	}

	private String encoding() {
		String enc = getCharacterEncoding();
		return enc == null ? "UTF-8" : enc;
	}

	private void addParam(String name, String value) {
		ArrayList l = (ArrayList) params.get(name);
		if (l == null) {
			l = new ArrayList();
			params.put(name, l);
		}
		l.add(value);
	}

	private void addQueryString(String qs) throws UnsupportedEncodingException {
		if (qs == null || qs.length() == 0) return;
		String[] pairs = qs.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0) continue;
			int eq = pairs[i].indexOf('=');
			String n = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
			String v = eq < 0 ? "" : pairs[i].substring(eq + 1);
			addParam(URLDecoder.decode(n, encoding()), URLDecoder.decode(v, encoding()));
		}
	}

	private void readParts(Collection parts, int maxBytes) throws IOException {
		long total = 0;
		for (Iterator it = parts.iterator(); it.hasNext();) {
			Part p = (Part) it.next();
			total += p.getSize();
			if (maxBytes > 0 && total > maxBytes) throw new IOException("The upload is larger than " + maxBytes + " bytes");
			String fileName = p.getSubmittedFileName();
			InputStream in = p.getInputStream();
			try {
				if (fileName == null) {
					addParam(p.getName(), new String(readAll(in), encoding()));
				} else {
					addFile(p.getName(), fileName, p.getContentType(), in);
				}
			} finally {
				in.close();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** The folder the uploads are saved in: the data folder's attach/tmp. */
	public static File getTempDir() {
		String data = PropertyService.getInstance().getProperty("cf.dir", "data");
		if (data == null || data.length() == 0) data = "target/data";
		return new File(new File(data, "attach"), "tmp");
	}

	private static synchronized String unique() {
		counter = (counter + 1) % 100000;
		return System.currentTimeMillis() + "_" + counter;
	}

	private void addFile(String field, String clientName, String contentType, InputStream in) throws IOException {
		addParam(field, clientName);
		String base = clientName;
		int i = Math.max(base.lastIndexOf('/'), base.lastIndexOf('\\'));
		if (i >= 0) base = base.substring(i + 1);
		if (base.length() == 0 || base.equals(".") || base.equals("..")) {
			// no file chosen in this input: the field keeps its place with ""
			return;
		}
		File dir = new File(getTempDir(), unique());
		dir.mkdirs();
		File f = new File(dir, base);
		OutputStream out = new FileOutputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		} finally {
			out.close();
		}
		ArrayList l = (ArrayList) files.get(field);
		if (l == null) {
			l = new ArrayList();
			files.put(field, l);
		}
		l.add(new AttachFileDataSource(clientName, contentType, f));
	}

	/** Reads the multipart body itself (RFC 7578). */
	private void parse(HttpServletRequest request, String contentType, int maxBytes) throws IOException {
		String boundary = null;
		String[] items = contentType.split(";");
		for (int i = 1; i < items.length; i++) {
			String it = items[i].trim();
			if (it.toLowerCase().startsWith("boundary=")) {
				boundary = it.substring(9).trim();
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) boundary = boundary.substring(1, boundary.length() - 1);
			}
		}
		if (boundary == null) throw new IOException("multipart request without boundary");
		InputStream in = request.getInputStream();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		long total = 0;
		while ((n = in.read(buf)) > 0) {
			total += n;
			if (maxBytes > 0 && total > maxBytes) throw new IOException("The upload is larger than " + maxBytes + " bytes");
			bout.write(buf, 0, n);
		}
		byte[] body = bout.toByteArray();
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
			// skip the line end after the delimiter
			while (start < body.length && body[start] != '\n') start++;
			start++;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int end = next;
			// the line end before the next delimiter belongs to it
			if (end > start && body[end - 1] == '\n') end--;
			if (end > start && body[end - 1] == '\r') end--;
			readPart(body, start, end);
			pos = next;
		}
	}

	private void readPart(byte[] body, int start, int end) throws IOException {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
		int sep = 4;
		if (headerEnd < 0 || headerEnd > end) {
			headerEnd = indexOf(body, "\n\n".getBytes("ISO-8859-1"), start);
			sep = 2;
		}
		if (headerEnd < 0 || headerEnd > end) return;
		String headers = new String(body, start, headerEnd - start, encoding());
		int dataStart = headerEnd + sep;
		String name = null;
		String fileName = null;
		String type = null;
		String[] lines = headers.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String l = lines[i];
			int c = l.indexOf(':');
			if (c < 0) continue;
			String h = l.substring(0, c).trim().toLowerCase();
			String v = l.substring(c + 1).trim();
			if (h.equals("content-disposition")) {
				name = attribute(v, "name");
				fileName = attribute(v, "filename");
			} else if (h.equals("content-type")) {
				type = v;
			}
		}
		if (name == null) return;
		if (fileName == null) {
			addParam(name, new String(body, dataStart, end - dataStart, encoding()));
		} else {
			addFile(name, fileName, type, new java.io.ByteArrayInputStream(body, dataStart, end - dataStart));
		}
	}

	/** The value of name="..." in a Content-Disposition header (null when absent). */
	private static String attribute(String header, String attr) {
		String[] items = header.split(";");
		for (int i = 1; i < items.length; i++) {
			String it = items[i].trim();
			int eq = it.indexOf('=');
			if (eq < 0) continue;
			if (!it.substring(0, eq).trim().equalsIgnoreCase(attr)) continue;
			String v = it.substring(eq + 1).trim();
			if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
			return v;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	public String getParameter(String name) {
		if (params == null) return super.getParameter(name);
		ArrayList l = (ArrayList) params.get(name);
		return (l == null || l.isEmpty()) ? null : (String) l.get(0);
	}

	public String[] getParameterValues(String name) {
		if (params == null) return super.getParameterValues(name);
		ArrayList l = (ArrayList) params.get(name);
		return l == null ? null : (String[]) l.toArray(new String[l.size()]);
	}

	public Enumeration getParameterNames() {
		if (params == null) return super.getParameterNames();
		return Collections.enumeration(new ArrayList(params.keySet()));
	}

	public Map getParameterMap() {
		if (params == null) return super.getParameterMap();
		LinkedHashMap m = new LinkedHashMap();
		for (Iterator it = params.keySet().iterator(); it.hasNext();) {
			String k = (String) it.next();
			m.put(k, getParameterValues(k));
		}
		return Collections.unmodifiableMap(m);
	}

	/** The first file sent in the field, or null when none was. */
	public AttachFileDataSource getAttach(String field) {
		ArrayList l = (ArrayList) files.get(field);
		return (l == null || l.isEmpty()) ? null : (AttachFileDataSource) l.get(0);
	}

	/** Every file sent in the field, in form order (an empty array when none was). */
	public AttachFileDataSource[] getAttachFiles(String field) {
		ArrayList l = (ArrayList) files.get(field);
		if (l == null) return new AttachFileDataSource[0];
		return (AttachFileDataSource[]) l.toArray(new AttachFileDataSource[l.size()]);
	}
}
