<%-- The local test page that JspUrlConnect.main posts to (http://localhost:9093/test/getInsertQuery.jsp, with Jetty on port
     9093): it answers with the request's method and each parameter posted, one "name=value" a line. --%>
<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Enumeration" %><%
	out.print("getInsertQuery " + request.getMethod() + "\n");
	for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
		String name = (String) names.nextElement();
		String[] values = request.getParameterValues(name);
		for (int i = 0; i < values.length; i++) out.print(name + "=" + values[i] + "\n");
	}
%>
