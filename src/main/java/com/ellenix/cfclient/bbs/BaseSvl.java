package com.ellenix.cfclient.bbs;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the board servlets: GET and POST both go to process(req, res), and forwardJsp
 * forwards the request to a page of this web application.
 */
public abstract class BaseSvl extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		process(req, res);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		process(req, res);
	}

	/**
	 * Handles one request.
	 */
	public abstract void process(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException;

	/**
	 * Forwards to url, a path inside this web application (it may carry a query string).
	 */
	protected void forwardJsp(HttpServletRequest req, HttpServletResponse res, String url) throws ServletException, IOException {
		RequestDispatcher dispatcher = req.getRequestDispatcher(url);
		if (dispatcher == null) {
			throw new ServletException("No page for " + url);
		}
		dispatcher.forward(req, res);
	}
}
