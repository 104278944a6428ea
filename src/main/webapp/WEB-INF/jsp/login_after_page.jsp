<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
	// Signed in: the start page (MainController.defalutMethod) opens the frame (index_page) for this session.
	String start = request.getContextPath() + "/main.do";
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>login_after_page</title>
<meta http-equiv="refresh" content="0; url=<%= start %>"></head>
<body>
<h1 id="view">login_after_page</h1>
<p><a href="<%= start %>">Continue</a></p>
</body></html>
