package com.ellenix.test;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.express.server.ExpressServlet;

/**
 * The program's own Spring context (cf-servlet.xml) on the in-memory test database, with sign-in
 * as the login page does it and the Express host for actions.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/cf-servlet.xml")
public abstract class WebTestSupport {

	@Autowired
	protected WebApplicationContext context;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	/** Encrypts the login id and password with a fresh RSA key whose private half the session keeps. */
	protected MvcResult login(MockHttpSession session, String method, String loginId, String password) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		session.setAttribute("__rsaPrivateKey__", keyPair.getPrivate());
		return mvc.perform(post("/main.do").session(session).param("method", method)
				.param("securedUsername", encrypt(keyPair, loginId))
				.param("securedPassword", encrypt(keyPair, password))).andReturn();
	}

	/** A signed-in session of a seeded user. */
	protected MockHttpSession signIn(String loginId, String password) throws Exception {
		MockHttpSession session = new MockHttpSession();
		assertEquals("login_after_page", login(session, "login", loginId, password).getModelAndView().getViewName());
		return session;
	}

	private static String encrypt(KeyPair keyPair, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
		String hex = new BigInteger(1, cipher.doFinal(text.getBytes("UTF-8"))).toString(16);
		while (hex.length() % 2 != 0 || hex.length() < 256) hex = "0" + hex;
		return hex;
	}

	/** Runs a handler: url such as "/config.do", then the parameters as name, value pairs. */
	protected ModelAndView handle(MockHttpSession session, String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post(url).session(session);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request).andReturn().getModelAndView();
	}

	/** Runs an ExpressAction through the Express host as a page calls it; answers its output map. */
	protected JSONObject express(MockHttpSession session, String actionClass, String... params) throws Exception {
		ExpressServlet servlet = new ExpressServlet();
		servlet.init(new MockServletConfig(context.getServletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", "/express/run");
		request.setSession(session);
		request.addParameter("ACTION", actionClass);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return new JSONObject(response.getContentAsString());
	}

	/** The records of the grid XML a data handler writes, each as its fields by name. */
	protected static List<Map<String, String>> gridRecords(String xml) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Matcher r = Pattern.compile("<record [^>]*>(.*?)</record>").matcher(xml);
		while (r.find()) {
			Map<String, String> row = new HashMap<String, String>();
			Matcher f = Pattern.compile("<field name=\"([^\"]*)\">([^<]*)</field>").matcher(r.group(1));
			while (f.find()) row.put(f.group(1), f.group(2));
			rows.add(row);
		}
		return rows;
	}
}
