/* Stand-in for the missing framework's in-process action contract (jspeed.websvc): the interface that the
 * actions run by name through ActionHelper4Java implement (sign-in and absence actions of com.itplus.common). */
package jspeed.websvc;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public interface IJavaAction {

	/**
	 * Runs the action.
	 * @param input the input values (request parameters or the caller's map)
	 * @param request the caller's request, or null when the action runs without one (Quartz job)
	 * @return the output map
	 */
	HashMap execute(HashMap input, HttpServletRequest request) throws Exception;
}
