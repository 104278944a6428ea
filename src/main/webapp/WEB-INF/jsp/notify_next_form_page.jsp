<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,jspeed.base.jdbc.CacheResultSet,com.ellenix.site.dao.wfline.NotifyNextConfDAO" %><%
	// The step notice form of a process (PROC_ID) shows the notices saved for it (NotifyNextConfDAO.findByProcId).
	HashMap param = new HashMap();
	param.put("PROC_ID", request.getParameter("PROC_ID"));
	List rows = new ArrayList();
	NotifyNextConfDAO dao = new NotifyNextConfDAO();
	try {
		CacheResultSet rs = dao.findByProcId(param);
		while (rs.next()) rows.add(new HashMap(rs.getMap()));
	} finally {
		dao.close();
	}
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>notify_next_form_page</title></head>
<body>
<h1 id="view">notify_next_form_page</h1>
<table border="1" id="NOTIFY_NEXT_CONF">
<tr><th>PROC_ID</th><th>STEP_TYPE</th><th>MAIL_SMS_KUBUN</th><th>WRITER</th><th>WRITE_DT</th></tr>
<% for (int i = 0; i < rows.size(); i++) { Map row = (Map) rows.get(i); %>
<tr><td><%= esc(row.get("PROC_ID")) %></td><td><%= esc(row.get("STEP_TYPE")) %></td><td><%= esc(row.get("MAIL_SMS_KUBUN")) %></td><td><%= esc(row.get("WRITER")) %></td><td><%= esc(row.get("WRITE_DT")) %></td></tr>
<% } %>
</table>
</body></html><%!
	static String esc(Object v) {
		String s = v == null ? "" : String.valueOf(v);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
