<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%
	// ResourceController.status_info: the resource's status as the <ROOT> XML the controller writes (its forward to
	// this view clears what was written, so the page writes it again from the model).
%><?xml version="1.0" encoding="UTF-8"?>
<ROOT>
<RES_ID><%= esc(request.getAttribute("RES_ID")) %></RES_ID>
<COLLECT_ID><%= esc(request.getAttribute("COLLECT_ID")) %></COLLECT_ID>
<RES_PATH><%= esc(request.getAttribute("RES_PATH")) %></RES_PATH>
<LASTEST_PATH><![CDATA[<%= request.getAttribute("LASTEST_PATH") %>]]></LASTEST_PATH>
<IS_LOCK><%= request.getAttribute("IS_LOCK") %></IS_LOCK>
<CAN_HANDLE><%= request.getAttribute("CAN_HANDLE") %></CAN_HANDLE>
</ROOT>
<%!
	static String esc(Object v) {
		return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
%>
