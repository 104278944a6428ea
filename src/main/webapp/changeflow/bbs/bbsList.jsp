<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,java.net.URLEncoder,com.ellenix.cfclient.bbs.BoardMgr,com.itplus.common.server.user.SessionHelper" %><%
	// The board page BoardSvl forwards to (MODE LIST and WRITE by default, and after INSERT and DELETE as their NEXT_URL):
	// the posts of BBS_ID through BoardMgr.getList (SEARCH_OPTION WRITER|TITLE|TITLE_CONTENT, SEARCH_STRING, viewPage,
	// rowCount), each with its attachments (downloaded through /download.do), a delete button per post and a form that
	// writes a post with attachments (MODE INSERT).
	String ctx = request.getContextPath();
	String self = request.getServletPath();
	String bbsId = nvl(request.getParameter("BBS_ID"), "1");
	String searchOption = nvl(request.getParameter("SEARCH_OPTION"), "");
	String searchString = nvl(request.getParameter("SEARCH_STRING"), "");
	HashMap in = new HashMap();
	in.put("BBS_ID", bbsId);
	in.put("SEARCH_OPTION", searchOption);
	in.put("SEARCH_STRING", searchString);
	in.put("VIEW_PAGE", nvl(request.getParameter("viewPage"), "1"));
	in.put("ROW_COUNT", nvl(request.getParameter("rowCount"), "20"));
	in.put("ORDER_BY", "ORDER BY C.VIEW_ORDER, PAR_BBS_NO DESC, REPLYST");
	BoardMgr mgr = new BoardMgr();
	HashMap result = mgr.getList(in);
	List rows = result == null ? new ArrayList() : (List) result.get("RETURN_LIST");
	Object userId = new SessionHelper(session).getUserId();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Board <%= esc(bbsId) %></title></head>
<body>
<h1 id="view">bbsList</h1>
<p>MODE <span id="MODE"><%= esc(nvl(request.getParameter("MODE"), "")) %></span>,
 total <span id="TOTAL_COUNT"><%= result == null ? "-" : esc(result.get("TOTAL_COUNT")) %></span></p>
<form method="get" action="<%= ctx %>/BoardSvl">
<input type="hidden" name="MODE" value="LIST"><input type="hidden" name="BBS_ID" value="<%= esc(bbsId) %>">
<select name="SEARCH_OPTION"><option value="TITLE">TITLE</option><option value="TITLE_CONTENT">TITLE_CONTENT</option><option value="WRITER">WRITER</option></select>
<input name="SEARCH_STRING" value="<%= esc(searchString) %>"> <button>Search</button>
</form>
<table border="1" id="DATA_LIST">
<tr><th>BBS_NO</th><th>TITLE</th><th>USER_NM</th><th>WRITE_DT</th><th>ATTACH</th><th></th></tr>
<%
	for (int i = 0; i < rows.size(); i++) {
		HashMap row = (HashMap) rows.get(i);
		String bbsNo = String.valueOf(row.get("BBS_NO"));
		String replySt = nvl((String) row.get("REPLYST"), "");
		int depth = replySt.indexOf('A') < 0 ? replySt.length() : replySt.indexOf('A');
		HashMap key = new HashMap();
		key.put("BBS_ID", bbsId);
		key.put("BBS_NO", bbsNo);
		List attach = (List) mgr.getView(key).get("BBS_ATTACH_LIST");
%><tr class="post" id="BBS_<%= esc(bbsNo) %>"><td><%= esc(bbsNo) %></td>
<td><% for (int d = 0; d < depth; d++) { %>[RE]<% } %><%= esc(row.get("TITLE")) %></td>
<td><%= esc(row.get("USER_NM")) %></td><td><%= esc(row.get("WRITE_DT")) %></td>
<td><%
		for (int k = 0; attach != null && k < attach.size(); k++) {
			HashMap a = (HashMap) attach.get(k);
			String name = String.valueOf(a.get("BBS_ATTACH"));
			String href = ctx + "/download.do?ATTACH_GROUP=BBS_SITE&INST_ID=" + URLEncoder.encode(bbsNo, "UTF-8")
					+ "&WRITE_DATE=" + URLEncoder.encode(String.valueOf(a.get("WRITE_DATE")), "UTF-8")
					+ "&USER_ID=" + URLEncoder.encode(String.valueOf(a.get("WRITER")), "UTF-8")
					+ "&fileName=" + URLEncoder.encode(name, "UTF-8");
%><a class="attach" href="<%= esc(href) %>"><%= esc(name) %></a> <% } %></td>
<td><form method="post" action="<%= ctx %>/BoardSvl"><input type="hidden" name="MODE" value="DELETE">
<input type="hidden" name="BBS_NO" value="<%= esc(bbsNo) %>"><input type="hidden" name="NEXT_URL" value="<%= esc(self + "?BBS_ID=" + URLEncoder.encode(bbsId, "UTF-8")) %>">
<button>Delete</button></form></td></tr>
<% } %>
</table>
<h2>Write</h2>
<form method="post" enctype="multipart/form-data" action="<%= ctx %>/BoardSvl?MODE=INSERT&amp;NEXT_URL=<%= esc(URLEncoder.encode(self, "UTF-8")) %>">
<input type="hidden" name="BBS_ID" value="<%= esc(bbsId) %>">
<p>TITLE <input name="TITLE"></p>
<p>CONTENT <input name="CONTENT" size="60"></p>
<% for (int k = 0; k < 2; k++) { %><p>BBS_ATTACH <input type="file" name="BBS_ATTACH">
<input type="hidden" name="WRITER" value="<%= esc(userId == null ? "" : userId) %>"><input type="hidden" name="WRITE_DATE" value=""></p>
<% } %>
<button>Save</button>
</form>
</body></html><%!
	static String nvl(String v, String def) {
		return v == null || v.length() == 0 ? def : v;
	}
	static String esc(Object v) {
		String s = String.valueOf(v);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
