<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*" %><%
	// The one plain page every view name renders through (the pages of the program are missing).
	// A view name that starts with "/" forwards to that path, and so does a view with a page of its own;
	// any other shows the view name and each model entry (error_page shows ERROR_MESSAGE).
	String name = request.getParameter("name");
	if (name == null) name = "";
	if (name.startsWith("/")) {
		request.getRequestDispatcher(name).forward(request, response);
		return;
	}
	if (!name.equals("") && application.getResource("/WEB-INF/jsp/" + name + ".jsp") != null) {
		request.getRequestDispatcher("/WEB-INF/jsp/" + name + ".jsp").forward(request, response);
		return;
	}
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= esc(name) %></title></head>
<body>
<h1 id="view"><%= esc(name) %></h1>
<% if ("error_page".equals(name)) { %><p id="ERROR_MESSAGE"><%= esc(request.getAttribute("ERROR_MESSAGE")) %></p><% } %>
<table border="1">
<%
	List names = Collections.list(request.getAttributeNames());
	Collections.sort(names);
	for (Iterator it = names.iterator(); it.hasNext();) {
		String key = (String) it.next();
		if (key.startsWith("javax.") || key.startsWith("org.") || key.indexOf('.') > 0) continue;
%><tr><th><%= esc(key) %></th><td id="<%= esc(key) %>"><%= esc(show(request.getAttribute(key))) %></td></tr>
<% } %>
</table>
</body></html><%!
	static String show(Object v) {
		if (v instanceof Object[]) return Arrays.deepToString((Object[]) v);
		return String.valueOf(v);
	}
	static String esc(Object v) {
		String s = String.valueOf(v);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
