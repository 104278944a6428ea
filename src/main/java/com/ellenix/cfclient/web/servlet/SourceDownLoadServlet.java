package com.ellenix.cfclient.web.servlet;

/**
 * Sends a repository source file to the browser ("/SourceDownLoadServlet", forwarded to by
 * SourceDownloadController), with the same request attributes as DownLoadServlet: SRC, FILENAME
 * and CONTENT-TYPE.
 */
public class SourceDownLoadServlet extends DownLoadServlet {
}
