<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
	// The popup sign-in: the same RSA form as login_page, sent to loginOnly (answer: login_only_after_page).
	request.setAttribute("LOGIN_METHOD", "loginOnly");
	request.getRequestDispatcher("/WEB-INF/jsp/login_page.jsp").include(request, response);
%>
