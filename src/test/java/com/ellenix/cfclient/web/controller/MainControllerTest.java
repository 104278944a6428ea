package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;

/** J01: the start page and sign-in through the program's own Spring context. */
public class MainControllerTest extends WebTestSupport {

	@Test
	public void withoutSessionTheStartPageIsTheLoginPage() throws Exception {
		assertEquals("login_page", handle(new MockHttpSession(), "/main.do").getViewName());
	}

	@Test
	public void aSeededUserSignsInWithTheRsaForm() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		assertEquals("index_page", handle(session, "/main.do").getViewName());
	}
}
