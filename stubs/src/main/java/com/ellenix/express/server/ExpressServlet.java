/* Stand-in for the missing host part of the Express framework: the servlet that runs ExpressAction classes.
   Request parameters:
     ACTION         the fully qualified name of an ExpressAction subclass (nothing else is run);
     OUTPUT_FORMAT  "XML" for an XML answer, JSON otherwise;
     GRID_DATA      grid rows for getGridData, a JSON array of objects;
     all others     go into the input map: one value as a String, several joined with ",".
   The session user (signed in through the login page) is required; its values are put into the input map
   as SESS_USER_ID, SESS_DEP_ID and SESS_LANG_TYPE (over any parameter of the same name).
   The answer is the action's output map: DATA (rows), PARAM (MESSAGE and other values).
   Errors: 400 unknown action, 401 not signed in, 500 the action failed (PARAM.MESSAGE says why). */
package com.ellenix.express.server;

import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.util.LocaleHelper;
import com.itplus.common.server.user.SessionHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

import jspeed.base.util.StringHelper;

public class ExpressServlet extends HttpServlet {

	public static final String ACTION = "ACTION";
	public static final String OUTPUT_FORMAT = "OUTPUT_FORMAT";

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
		boolean xml = "XML".equalsIgnoreCase(request.getParameter(OUTPUT_FORMAT));

		Class actionClass = findActionClass(request.getParameter(ACTION));
		if (actionClass == null) {
			write(response, HttpServletResponse.SC_BAD_REQUEST, error("Unknown action: " + request.getParameter(ACTION)), xml);
			return;
		}

		HttpSession session = request.getSession(false);
		SessionHelper helper = null;
		Object userId = null;
		if (session != null) {
			try {
				helper = new SessionHelper(session);
				userId = helper.getUserId();
			} catch (Exception e) {
				userId = null;
			}
		}
		if (userId == null) {
			write(response, HttpServletResponse.SC_UNAUTHORIZED, error("Not signed in."), xml);
			return;
		}

		HashMap input = new HashMap();
		for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			String[] values = request.getParameterValues(name);
			input.put(name, StringHelper.join(values));
		}
		input.put("SESS_USER_ID", userId.toString());
		Object depId = helper.getDeptId();
		if (depId != null) {
			input.put("SESS_DEP_ID", depId.toString());
		} else {
			input.remove("SESS_DEP_ID");
		}
		String langType = helper.getLangType();
		input.put("SESS_LANG_TYPE", langType != null ? langType : LocaleHelper.getLangCD(request.getLocale()));

		HashMap output;
		int status = HttpServletResponse.SC_OK;
		try {
			ExpressAction action = (ExpressAction) actionClass.newInstance();
			action.setRequest(request);
			output = action.execute(input);
			if (output == null) {
				output = new HashMap();
			}
		} catch (Exception e) {
			log("Express action " + actionClass.getName() + " failed", e);
			status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			output = error(e.getMessage() != null ? e.getMessage() : e.toString());
		}
		write(response, status, output, xml);
	}

	/** The named class when it is a concrete ExpressAction subclass, otherwise null. */
	protected Class findActionClass(String name) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = ExpressServlet.class.getClassLoader();
			}
			Class c = Class.forName(name.trim(), false, loader);
			if (!ExpressAction.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers())
					|| !Modifier.isPublic(c.getModifiers())) {
				return null;
			}
			return c;
		} catch (Throwable e) {
			return null;
		}
	}

	private static HashMap error(String message) {
		HashMap param = new HashMap();
		param.put("MESSAGE", message);
		HashMap output = new HashMap();
		output.put(ExpressAction.PARAM, param);
		return output;
	}

	private void write(HttpServletResponse response, int status, HashMap output, boolean xml) throws IOException {
		response.setStatus(status);
		response.setCharacterEncoding("UTF-8");
		String text;
		if (xml) {
			response.setContentType("text/xml; charset=UTF-8");
			StringBuffer b = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			writeXml(b, "result", output);
			text = b.append('\n').toString();
		} else {
			response.setContentType("application/json; charset=UTF-8");
			text = toJson(output).toString();
		}
		PrintWriter out = response.getWriter();
		out.print(text);
		out.flush();
	}

	/** A value of the output map as org.json value. */
	static Object toJson(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				obj.put(String.valueOf(e.getKey()), toJson(e.getValue()));
			}
			return obj;
		}
		if (value instanceof Collection || value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			if (value instanceof Collection) {
				for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
					array.put(toJson(it.next()));
				}
			} else {
				for (int i = 0; i < Array.getLength(value); i++) {
					array.put(toJson(Array.get(value, i)));
				}
			}
			return array;
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof String) {
			return value;
		}
		return String.valueOf(value);
	}

	/** Writes a value as XML: a map as one element per key, a list or array as <row> elements, else text. */
	static void writeXml(StringBuffer b, String name, Object value) {
		String tag = isXmlName(name) ? name : "entry";
		b.append('<').append(tag);
		if (!tag.equals(name)) {
			b.append(" key=\"").append(StringHelper.escapeXml(name)).append('"');
		}
		if (value == null) {
			b.append("/>");
			return;
		}
		b.append('>');
		if (value instanceof Map) {
			for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				writeXml(b, String.valueOf(e.getKey()), e.getValue());
			}
		} else if (value instanceof Collection) {
			for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
				writeXml(b, "row", it.next());
			}
		} else if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				writeXml(b, "row", Array.get(value, i));
			}
		} else {
			b.append(StringHelper.escapeXml(String.valueOf(value)));
		}
		b.append("</").append(tag).append('>');
	}

	private static boolean isXmlName(String name) {
		if (name == null || name.length() == 0 || name.toLowerCase().startsWith("xml")) {
			return false;
		}
		char first = name.charAt(0);
		if (!(Character.isLetter(first) || first == '_')) {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')) {
				return false;
			}
		}
		return true;
	}
}
