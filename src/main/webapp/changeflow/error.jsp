<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" isErrorPage="true" %><!DOCTYPE html>
<%-- The error page of BoardSvl (JspFactory's handlePageException forwards here with the exception). --%>
<html><head><meta charset="UTF-8"><title>error_page</title></head>
<body>
<h1 id="view">error_page</h1>
<p id="ERROR_MESSAGE"><%= exception == null ? "" : String.valueOf(exception.getMessage() == null ? exception : exception.getMessage()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") %></p>
</body></html>
