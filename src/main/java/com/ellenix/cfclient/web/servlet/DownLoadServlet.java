/*
 * Sends the file or stream placed in request attributes to the browser as an attachment. GET and
 * POST both run download, which picks the source, sets the headers and then copies the bytes.
 * Everything it needs must be on the request before the forward.
 */
package com.ellenix.cfclient.web.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends a file to the browser. The download controllers forward here ("/DownLoadServlet") after
 * setting the request attributes SRC (a java.io.File or an InputStream), FILENAME (the
 * name offered to the browser, already in ISO8859_1 form) and CONTENT-TYPE.
 */
public class DownLoadServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		download(req, res);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		download(req, res);
	}

	protected void download(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// A File that is a regular file is opened, and an InputStream is used as given. Anything
		// else, including a missing SRC, gets 404.
		Object src = req.getAttribute("SRC");
		String fileName = (String) req.getAttribute("FILENAME");
		String contentType = (String) req.getAttribute("CONTENT-TYPE");

		InputStream in = null;
		// Stays -1 for a stream source, so only files are sent with a Content-Length header.
		long length = -1;
		if (src instanceof File) {
			File file = (File) src;
			if (!file.isFile()) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found");
				return;
			}
			if (fileName == null) fileName = file.getName();
			length = file.length();
			in = new FileInputStream(file);
		} else if (src instanceof InputStream) {
			in = (InputStream) src;
		} else {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found");
			return;
		}

		try {
			res.setContentType(contentType == null ? "application/octet-stream" : contentType);
			res.setHeader("Accept-Ranges", "bytes");
			if (fileName != null) {
				res.setHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\"");
			}
			if (length >= 0) {
				res.setHeader("Content-Length", String.valueOf(length));
			}
			OutputStream out = res.getOutputStream();
			// Copies in 8 KB chunks. For example, a 20000-byte file takes reads of 8192, 8192 and
			// 3616 bytes.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			// Closed in both branches, so a caller that passes an InputStream gives up its
			// ownership.
			in.close();
		}
	}
}
