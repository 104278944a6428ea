<%@ page contentType="application/x-msdownload; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*" %><%
	// The Excel export of the request report (ReportController.request_report_excel sets the file name): the rows of
	// dataList as one table, which the spreadsheet program opens.
	String[] cols = { "INST_ID", "DOC_NO", "PROC_NAME", "PROJECT_NO", "CHANGE_TITLE", "BIZ_NM", "STEP", "STATUS", "WRITE_USER_NM", "WRITE_DT",
			"ACCEPTED_DT", "INST_START_DT", "INST_FINISHED_DT" };
	List rows = request.getAttribute("dataList") instanceof List ? (List) request.getAttribute("dataList") : new ArrayList();
%><html><head><meta http-equiv="Content-Type" content="application/vnd.ms-excel; charset=UTF-8"></head><body>
<table border="1">
<tr><% for (int i = 0; i < cols.length; i++) { %><th><%= cols[i] %></th><% } %></tr>
<% for (int r = 0; r < rows.size(); r++) { Map row = (Map) rows.get(r); %><tr><% for (int i = 0; i < cols.length; i++) { %><td><%= esc(row.get(cols[i])) %></td><% } %></tr>
<% } %>
</table>
</body></html><%!
	static String esc(Object v) {
		String s = v == null ? "" : String.valueOf(v);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
