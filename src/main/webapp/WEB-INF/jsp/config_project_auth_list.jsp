<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,jspeed.base.jdbc.CacheResultSet,com.ellenix.wfclient.work.WorkList" %><%
	// The projects (request documents, by INST_ID) whose authority can be set: the document search (WorkList.findWorkListByCR),
	// narrowed by the search's optional parameters (PROC_ID, INST_NAME, DOC_NO, BIZ_ID, ...).
	HashMap param = new HashMap();
	for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
		String name = (String) e.nextElement();
		param.put(name, request.getParameter(name));
	}
	CacheResultSet rs = new WorkList().findWorkListByCR(param);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>config_project_auth_list</title></head>
<body>
<h1 id="view">config_project_auth_list</h1>
<table border="1" id="PROJECT_LIST">
<tr><th>INST_ID</th><th>DOC_NO</th><th>INST_NAME</th><th>BIZ_NM</th><th>STEP</th><th>INST_STATUS_CD</th></tr>
<% while (rs.next()) { %>
<tr><td><a href="<%= request.getContextPath() %>/config.do?method=update_project_auth_form&amp;INST_ID=<%= esc(rs.getString("INST_ID")) %>"><%= esc(rs.getString("INST_ID")) %></a></td>
<td><%= esc(rs.getString("DOC_NO")) %></td><td><%= esc(rs.getString("INST_NAME")) %></td><td><%= esc(rs.getString("BIZ_NM")) %></td><td><%= esc(rs.getString("STEP")) %></td><td><%= esc(rs.getString("INST_STATUS_CD")) %></td></tr>
<% } %>
</table>
</body></html><%!
	static String esc(Object v) {
		String s = v == null ? "" : String.valueOf(v);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
