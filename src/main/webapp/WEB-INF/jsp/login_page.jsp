<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,java.security.*" %><%
	// Sign-in form. A fresh RSA key pair for every showing: the private half stays in the session
	// (MainServiceImpl.login reads and removes "__rsaPrivateKey__"), the public half goes to the browser,
	// which encrypts the typed login id and password (PKCS#1 v1.5, the jsencrypt webjar) and sends the
	// cipher bytes as hex in securedUsername / securedPassword. The typed fields have no name and are not sent.
	KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
	generator.initialize(1024);
	KeyPair keyPair = generator.generateKeyPair();
	session.setAttribute("__rsaPrivateKey__", keyPair.getPrivate());
	String publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());

	String ctx = request.getContextPath();
	// The popup sign-in (login_popup_page) posts to loginOnly; the page itself to login.
	String loginMethod = request.getAttribute("LOGIN_METHOD") == null ? "login" : String.valueOf(request.getAttribute("LOGIN_METHOD"));
	Object errorMsg = request.getAttribute("error_msg");
	Map offDuty = (Map) request.getAttribute("USER_OFFDUTY");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Sign in</title>
<script src="<%= ctx %>/webjars/jsencrypt/3.5.4/bin/jsencrypt.min.js"></script>
<script>
function toHex(b64) {
	var bin = atob(b64), hex = "";
	for (var i = 0; i < bin.length; i++) {
		var h = bin.charCodeAt(i).toString(16);
		hex += (h.length < 2 ? "0" : "") + h;
	}
	return hex;
}
function secureSubmit(form) {
	var rsa = new JSEncrypt();
	rsa.setPublicKey(form.getAttribute("data-public-key"));
	var id = rsa.encrypt(document.getElementById("loginId").value);
	var pw = rsa.encrypt(document.getElementById("loginPwd").value);
	if (!id || !pw) {
		alert("Encryption failed.");
		return false;
	}
	form.securedUsername.value = toHex(id);
	form.securedPassword.value = toHex(pw);
	return true;
}
</script>
</head>
<body>
<h1 id="view"><%= esc(request.getParameter("name") == null ? "login_page" : request.getParameter("name")) %></h1>
<% if (errorMsg != null && String.valueOf(errorMsg).length() > 0) { %>
<p id="error_msg"><%= esc(errorMsg) %></p>
<% } %>
<% if ("ABSENT".equals(errorMsg)) { %>
<p id="absent">You are registered as absent<% if (offDuty != null && offDuty.get("OFF_DUTY_START_DT") != null) { %>
 from <%= esc(offDuty.get("OFF_DUTY_START_DT")) %> to <%= esc(offDuty.get("OFF_DUTY_EXPECT_DT")) %>
 (deputy: <%= esc(offDuty.get("AGENT_USER_NM")) %>)<% } %>.
 <a href="<%= ctx %>/main.do?method=release_absent">Release the absence and continue</a></p>
<% } %>
<% if (request.getAttribute("USER_CNT") != null) { %>
<p id="clear_pass"><% if ("1".equals(String.valueOf(request.getAttribute("USER_CNT")))) { %>New approval password of <%= esc(request.getAttribute("LOGIN_ID")) %>: <%= esc(request.getAttribute("USER_PWD")) %><% } else { %>No user <%= esc(request.getAttribute("LOGIN_ID")) %>.<% } %></p>
<% } %>
<form id="loginForm" method="post" action="<%= ctx %>/main.do" data-public-key="<%= publicKey %>" onsubmit="return secureSubmit(this);">
<input type="hidden" name="method" value="<%= esc(loginMethod) %>">
<input type="hidden" name="securedUsername" value="">
<input type="hidden" name="securedPassword" value="">
<p><label>Login ID <input type="text" id="loginId" autocomplete="username"></label></p>
<p><label>Password <input type="password" id="loginPwd" autocomplete="current-password"></label></p>
<p><button type="submit">Sign in</button></p>
</form>
</body></html><%!
	static String esc(Object v) {
		String s = String.valueOf(v);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
