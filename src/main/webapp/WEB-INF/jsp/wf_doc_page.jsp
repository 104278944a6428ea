<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,java.math.BigDecimal,com.ellenix.express.util.tag.WebColumn,com.ellenix.express.util.tag.WebColumnDisplay" %><%@ taglib prefix="cf" uri="/WEB-INF/cf.tld" %><%
	// The workflow document page (view wf_doc_page of WFPageController). Spring hands the model over as request
	// attributes: <TABLE>__VAL per table of the process (split by writer where the activity says so). The sub-pages
	// included below (the resource, artifact and deploy map handlers) read the tables under their own names.
	Object req = request.getAttribute("USER_REQUEST__VAL");
	if (req instanceof Map) {
		request.setAttribute("USER_REQUEST", new HashMap((Map) req));
		// The tags read the request under the name of its database table, at the step the page shows.
		HashMap tagReq = new HashMap((Map) req);
		if (tagReq.get("STEP") == null) tagReq.put("STEP", request.getAttribute("STEP_TYPE"));
		request.setAttribute("CF_USER_REQUEST__VAL", tagReq);
	}
	Object biz = request.getAttribute("USER_BIZ__VAL");
	if (biz instanceof List && !((List) biz).isEmpty()) request.setAttribute("USER_BIZ", new HashMap((Map) ((List) biz).get(0)));
	else if (biz instanceof Map) request.setAttribute("USER_BIZ", new HashMap((Map) biz));
	request.setAttribute("USER_RES_INST_MAP", asList(request.getAttribute("USER_RES_INST_MAP__VAL")));
	if (request.getAttribute("USER_ARTIFACT_INST_MAP_NOT_WRITER") == null) {
		request.setAttribute("USER_ARTIFACT_INST_MAP_NOT_WRITER", new ArrayList());
	}
	List myDeploys = asList(request.getAttribute("USER_DEPLOY__VAL"));
	List otherDeploys = request.getAttribute("USER_DEPLOY_NOT_WRITER") instanceof List ? (List) request.getAttribute("USER_DEPLOY_NOT_WRITER") : new ArrayList();
	request.setAttribute("USER_DEPLOY_WRITER", myDeploys);
	request.setAttribute("USER_DEPLOY_NOT_WRITER", otherDeploys);
	List allDeploys = new ArrayList(myDeploys);
	allDeploys.addAll(otherDeploys);
	request.setAttribute("USER_DEPLOY", allDeploys);

	String instId = request.getAttribute("INST_ID") == null ? "" : String.valueOf(request.getAttribute("INST_ID"));
	String stepType = request.getAttribute("STEP_TYPE") == null ? "" : String.valueOf(request.getAttribute("STEP_TYPE"));
	boolean view = "INST_VIEW".equals(request.getAttribute("INST_CLASS_CD"));
	// The request's own fields (and its business), entered on the request step and shown as text after it.
	boolean reqStep = "REQ".equals(stepType) && !view;
	List columns = new ArrayList();
	WebColumn title = new WebColumn("CHANGE_TITLE", "TEXT", "STRING", "N");
	title.setTitle("Title");
	title.setSize(1000);
	columns.add(new WebColumnDisplay(title, reqStep ? "IN_OUT" : "OUT"));
	WebColumn reason = new WebColumn("CHANGE_REASON", "TEXTAREA", "STRING", "Y");
	reason.setTitle("Reason");
	columns.add(new WebColumnDisplay(reason, reqStep ? "IN_OUT" : "OUT"));
	request.setAttribute("WF_DOC_COLUMNS", columns);
	Map reqMap = req instanceof Map ? (Map) req : new HashMap();
	List bizList = reqStep ? com.ellenix.cf.web.services.BizService.getInstance().findAllWritableBizList(String.valueOf(request.getAttribute("SESS_USER_ID"))) : new ArrayList();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= esc(request.getAttribute("INST_NM")) %> - <%= esc(request.getAttribute("ACT_NM")) %></title></head>
<body>
<cf:wf>
<h1 id="view">wf_doc_page</h1>
<h2><span id="INST_NM"><%= esc(request.getAttribute("INST_NM")) %></span> / <span id="ACT_NM"><%= esc(request.getAttribute("ACT_NM")) %></span></h2>
<cf:alertAcl messageKey="WF_DOC_PAGE_HELP"><p class="help">Fill in the request, choose the next users and submit.</p></cf:alertAcl>
<form name="wfForm" method="post" action="<%= request.getContextPath() %>/wf/submit">
<%= request.getAttribute("WorkService_HiddenInputHtml") == null ? "" : request.getAttribute("WorkService_HiddenInputHtml") %>
<input type="hidden" name="flag" value="approve"/>
<cf:formTable columns="WF_DOC_COLUMNS" data="USER_REQUEST"/>
<p>Business <% if (reqStep) { %><select name="BIZ_ID"><option value=""></option><% for (int i = 0; i < bizList.size(); i++) { Map b = (Map) bizList.get(i); %>
<option value="<%= esc(b.get("BIZ_ID")) %>" <%= String.valueOf(b.get("BIZ_ID")).equals(String.valueOf(reqMap.get("BIZ_ID"))) ? "selected" : "" %>><%= esc(b.get("BIZ_NM")) %></option><% } %>
</select><% } else { %><span id="BIZ_NM"><%= esc(reqMap.get("BIZ_NM")) %></span><% } %></p>
<%
	List acts = request.getAttribute("WF_ACT_MODELS") instanceof List ? (List) request.getAttribute("WF_ACT_MODELS") : new ArrayList();
	for (int i = 0; !view && i < acts.size(); i++) {
		Map act = (Map) acts.get(i);
		List users = act.get("USER_NEXT_USERS") instanceof List ? (List) act.get("USER_NEXT_USERS") : new ArrayList();
%><fieldset id="NEXT_ACT_<%= esc(act.get("ACT_ID")) %>"><legend><%= esc(act.get("ACT_NAME")) %></legend>
<input type="hidden" name="NEXT_ACT_ID_LIST" value="<%= esc(act.get("ACT_ID")) %>"/>
<% for (int j = 0; j < users.size(); j++) { Map u = (Map) users.get(j); %>
<label><input type="<%= esc(act.get("BOX_TYPE")) %>" name="NEXT_USER_ID_<%= esc(act.get("ACT_ID")) %>" value="<%= esc(u.get("USER_ID")) %>" <%= "checked".equals(u.get("SELECTED")) ? "checked" : "" %>/><%= esc(u.get("USER_NM")) %></label>
<% } %>
</fieldset>
<% } %>
<% if (!view) { %>
<p>Opinion <textarea name="OPINION"></textarea></p>
<input type="submit" value="Approve" onclick="this.form.flag.value='approve'"/>
<input type="submit" value="Save" onclick="this.form.flag.value='save'"/>
<input type="submit" value="Reject" onclick="this.form.flag.value='reject'"/>
<input type="submit" value="Delete" onclick="this.form.flag.value='delete'"/>
<% } %>
<% if (instId.length() > 0) { %>
<cf:wfBtns stepType="<%= stepType %>" langType='<%= String.valueOf(request.getAttribute("SESS_LANG_TYPE")) %>' instId="<%= new BigDecimal(instId) %>"/>
<% } %>
</form>
<% if (instId.length() > 0) { %>
<div id="RESOURCES">
<cf:tabAcl tabId="CHECK_IN"><cf:wfBtnAcl kubun="CHECK_IN" stepType="<%= stepType %>" instId="<%= new BigDecimal(instId) %>"><a href="<%= request.getContextPath() %>/resource.do?method=checkin_at_server_form&amp;INST_ID=<%= esc(instId) %>">Check in</a></cf:wfBtnAcl></cf:tabAcl>
<jsp:include page="/resource.do"><jsp:param name="method" value="map_view"/><jsp:param name="formName" value="wfForm"/></jsp:include>
</div>
<% if ("DEV".equals(stepType)) { %>
<div id="DEVELOP">
<jsp:include page="/resource.do"><jsp:param name="method" value="map_form"/><jsp:param name="formName" value="wfForm"/></jsp:include>
<jsp:include page="/artifact.do"><jsp:param name="method" value="map_form"/></jsp:include>
<% request.setAttribute("USER_DEPLOY_WRITER", ofSysType(myDeploys, "S")); request.setAttribute("USER_DEPLOY_NOT_WRITER", ofSysType(otherDeploys, "S")); %>
<jsp:include page="/deploy.do"><jsp:param name="method" value="map_staging_form"/><jsp:param name="DEPLOY_SYS_TYPE" value="S"/></jsp:include>
</div>
<% } %>
<% if ("DEPLOY".equals(stepType)) { %>
<div id="DEPLOYS">
<jsp:include page="/deploy.do"><jsp:param name="method" value="map_form"/></jsp:include>
</div>
<% } %>
<% } %>
</cf:wf>
</body></html><%!
	static List asList(Object v) {
		if (v instanceof List) return (List) v;
		List list = new ArrayList();
		if (v instanceof Map) list.add(v);
		return list;
	}
	static List ofSysType(List deploys, String sysType) {
		List list = new ArrayList();
		for (int i = 0; i < deploys.size(); i++) if (sysType.equals(((Map) deploys.get(i)).get("SYS_TYPE"))) list.add(deploys.get(i));
		return list;
	}
	static String esc(Object v) {
		String s = v == null ? "" : String.valueOf(v);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
