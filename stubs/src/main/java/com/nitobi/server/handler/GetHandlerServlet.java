/* Stand-in for the missing host part of the grid library: the servlet that answers the grid/tree's data
   requests. Parameter HANDLER names a class implementing com.ellenix.cf.datahandler.IDataHandler (nothing
   else is run); its getHandler(request) fills a GetHandler, whose XML is the answer. The other parameters
   (e.g. id, the node asked for) are the handler's. A signed-in user is required (401 otherwise). */
package com.nitobi.server.handler;

import com.ellenix.cf.datahandler.IDataHandler;
import com.itplus.common.server.user.SessionHelper;

import java.io.IOException;
import java.lang.reflect.Modifier;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetHandlerServlet extends HttpServlet {

	public static final String HANDLER = "HANDLER";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handle(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handle(request, response);
	}

	protected void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (request.getCharacterEncoding() == null) {
			request.setCharacterEncoding("UTF-8");
		}
		HttpSession session = request.getSession(false);
		if (session == null || new SessionHelper(session).getUserId() == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not signed in.");
			return;
		}
		Class c = null;
		String name = request.getParameter(HANDLER);
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			c = Class.forName(name == null ? "" : name.trim(), false,
					loader != null ? loader : GetHandlerServlet.class.getClassLoader());
		} catch (Throwable e) {
			c = null;
		}
		if (c == null || !IDataHandler.class.isAssignableFrom(c) || c.isInterface()
				|| Modifier.isAbstract(c.getModifiers())) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown data handler: " + name);
			return;
		}
		GetHandler handler;
		try {
			handler = ((IDataHandler) c.newInstance()).getHandler(request);
		} catch (Exception e) {
			log("Data handler " + name + " failed", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
			return;
		}
		try {
			(handler == null ? new GetHandler() : handler).writeToClient(response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
