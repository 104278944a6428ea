/* Stand-in for the missing framework class jspeed.websvc.ActionHelper4Java: runs an action class by name in
 * the same process (written from its callers MainServiceImpl and DeleteAbsenceServiceImpl). */
package jspeed.websvc;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class ActionHelper4Java {

	public ActionHelper4Java() {
	}

	/** Runs the action with the request's parameters as its input. */
	public HashMap execute(String className, HttpServletRequest request) throws Exception {
		return execute(className, requestToMap(request), request);
	}

	/** Runs the action without a request. */
	public HashMap execute(String className, HashMap input) throws Exception {
		return execute(className, input, null);
	}

	/** Runs the action with the caller's input map and request. */
	public HashMap execute(String className, HashMap input, HttpServletRequest request) throws Exception {
		Object action = Class.forName(className).newInstance();
		if (!(action instanceof IJavaAction)) {
			throw new Exception(className + " is not an action");
		}
		HashMap output = ((IJavaAction) action).execute(input == null ? new HashMap() : input, request);
		return output == null ? new HashMap() : output;
	}

	/** One value per parameter name; a parameter sent more than once gives its String[]. */
	private static HashMap requestToMap(HttpServletRequest request) {
		HashMap map = new HashMap();
		if (request == null) {
			return map;
		}
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String[] values = request.getParameterValues(name);
			if (values == null) {
				continue;
			}
			map.put(name, values.length == 1 ? (Object) values[0] : (Object) values);
		}
		return map;
	}
}
