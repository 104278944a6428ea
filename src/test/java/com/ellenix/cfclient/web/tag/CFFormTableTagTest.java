/*
 * Renders a CFFormTableTag over two SELECT columns that both use the code group NOTIFY_NEXT_KUBUN,
 * and reads the HTML written to the mock response. The plain column becomes a select list with the
 * stored value selected. The column wrapped in a WebColumnDisplay with "OUT" is written as a cell
 * showing the code's display name.
 */
package com.ellenix.cfclient.web.tag;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import com.ellenix.express.util.tag.WebColumn;
import com.ellenix.express.util.tag.WebColumnDisplay;
import com.ellenix.test.WebTestSupport;

/** The form table takes the choices and the shown names of list columns from the program's code groups. */
public class CFFormTableTagTest extends WebTestSupport {

	@Test
	public void listColumnsUseTheCodeGroup() throws Exception {
		WebColumn kind = new WebColumn("KUBUN", "SELECT", "STRING", "N");
		kind.setTitle("Notice");
		kind.setListValueConf("NOTIFY_NEXT_KUBUN");
		WebColumn shown = new WebColumn("SHOWN", "SELECT", "STRING", "Y");
		shown.setTitle("Shown");
		shown.setListValueConf("NOTIFY_NEXT_KUBUN");
		List columns = new ArrayList();
		columns.add(kind);
		// This column goes in wrapped with "OUT" and is expected below as a plain <td> cell rather
		// than a select.
		columns.add(new WebColumnDisplay(shown, "OUT"));
		HashMap data = new HashMap();
		data.put("KUBUN", "SMS");
		data.put("SHOWN", "EMAIL");

		// The request is tied to the shared servlet context that the tag pulls code groups from.
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
		request.setAttribute("COLUMNS", columns);
		request.setAttribute("DATA", data);
		MockHttpServletResponse response = new MockHttpServletResponse();
		CFFormTableTag tag = new CFFormTableTag();
		tag.setPageContext(new MockPageContext(context.getServletContext(), request, response));
		// setColumns and setData take request attribute names; the tag looks the objects up under
		// them.
		tag.setColumns("COLUMNS");
		tag.setData("DATA");
		tag.doStartTag();
		String html = response.getContentAsString();
		// The stored value SMS is the selected option, with its code shown as its text.
		assertTrue(html, html.indexOf("<option value=\"SMS\" selected>SMS</option>") > 0);
		// EMAIL is listed with the display name Mail taken from the code group, not its code.
		assertTrue(html, html.indexOf("<option value=\"EMAIL\">Mail</option>") > 0);
		// The OUT column shows Mail, the display name for its value EMAIL.
		assertTrue(html, html.indexOf("<td>Mail</td>") > 0);
	}
}
