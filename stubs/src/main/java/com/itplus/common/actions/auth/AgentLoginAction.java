/* Stand-in for the missing portal action com.itplus.common.actions.auth.AgentLoginAction (run by name through
 * ActionHelper4Java from MainServiceImpl.agent_login): sign-in from the client agent program, which sends
 * LOGIN_ID and USER_PWD as plain request parameters; the checks are those of LoginAction. */
package com.itplus.common.actions.auth;

public class AgentLoginAction extends LoginAction {
}
