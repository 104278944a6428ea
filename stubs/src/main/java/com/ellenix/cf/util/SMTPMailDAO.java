/* Stand-in for the missing framework class com.ellenix.cf.util.SMTPMailDAO: mails queued as rows of CF_MAIL_QUEUE (read by SMTPMailClient), plus the stand-in of the mail host that sends the queued rows with javax.mail. */
package com.ellenix.cf.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.ellenix.cf.process.AbstractWorkFlowDataDAO;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.property.PropertyService;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;
import jspeed.base.util.DateHelper;

/**
 * A mail map: FROM (sender address), FROM_NAME (sender name), TO (List of addresses),
 * CHANGE_TITLE (subject), CHANGE_REASON (body). insert/update queue one row (TO joined with ';',
 * SEND_YN 'N') on the caller's QueryHelper (or this DAO's own connection when it is null).
 */
public class SMTPMailDAO extends AbstractWorkFlowDataDAO {

	public SMTPMailDAO() throws Exception {
		super();
	}

	public SMTPMailDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	private int run(QueryHelper qHelper, String key, HashMap map) throws Exception {
		QueryHelper qh = qHelper != null ? qHelper : getQueryHelper();
		return qh.executeUpdate(QueryService.getInstance().getSQL(key, map), DBAssistant.createParam(key, map));
	}

	public int insert(QueryHelper qHelper, Object obj) throws Exception {
		HashMap in = (HashMap) obj;
		HashMap row = new HashMap();
		Object to = in.get("TO");
		StringBuffer sb = new StringBuffer();
		if (to instanceof List) {
			List list = (List) to;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null) continue;
				if (sb.length() > 0) sb.append(';');
				sb.append(list.get(i).toString().trim());
			}
		} else if (to != null) {
			sb.append(to.toString());
		}
		if (sb.length() == 0) throw new Exception("mail has no receiver");
		row.put("FROM_ADDR", in.get("FROM"));
		row.put("FROM_NAME", in.get("FROM_NAME"));
		row.put("TO_ADDR", sb.toString());
		row.put("SUBJECT", in.get("CHANGE_TITLE"));
		row.put("CONTENT", in.get("CHANGE_REASON"));
		row.put("CRE_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
		return run(qHelper, "cf.util.SMTPMailDAO.insert", row);
	}

	/** Queues the mail (a mail row is never changed once queued). */
	public int update(QueryHelper qHelper, Object obj) throws Exception {
		return insert(qHelper, obj);
	}

	/** Removes the queued mail MAIL_ID. */
	public int delete(QueryHelper qHelper, Object obj) throws Exception {
		return run(qHelper, "cf.util.SMTPMailDAO.delete", (HashMap) obj);
	}

	/** The mails not sent yet (a List of row maps). */
	public Object findByCondition(QueryHelper qHelper, Object obj) throws Exception {
		return DBHelper.cacheResultSet2List(executeQuery("cf.util.SMTPMailDAO.findUnsent", new HashMap()));
	}

	/** The mail row MAIL_ID, or null. */
	public Object findByPrimaryKey(QueryHelper qHelper, Object obj) throws Exception {
		return DBHelper.cacheResultSet2HashMap(executeQuery("cf.util.SMTPMailDAO.findByMailId", (HashMap) obj));
	}

	/**
	 * The mail host's part: sends every queued mail through the SMTP server of the settings
	 * cf.smtp.host / cf.smtp.port and marks it sent (SEND_YN 'Y') or failed (SEND_YN 'E' with
	 * ERROR_MSG). Returns the number sent.
	 */
	public static int deliverQueued() throws Exception {
		PropertyService ps = PropertyService.getInstance();
		String host = ps.getProperty("cf.smtp", "host");
		String port = ps.getProperty("cf.smtp", "port");
		Properties props = new Properties();
		props.put("mail.smtp.host", host == null ? "localhost" : host);
		props.put("mail.smtp.port", port == null ? "25" : port);
		Session session = Session.getInstance(props);
		int sent = 0;
		SMTPMailDAO dao = new SMTPMailDAO();
		try {
			List rows = (List) dao.findByCondition(null, null);
			for (int i = 0; i < rows.size(); i++) {
				HashMap row = (HashMap) rows.get(i);
				HashMap upd = new HashMap();
				upd.put("MAIL_ID", row.get("MAIL_ID"));
				upd.put("SEND_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
				try {
					MimeMessage msg = new MimeMessage(session);
					String fromName = (String) row.get("FROM_NAME");
					msg.setFrom(fromName == null ? new InternetAddress((String) row.get("FROM_ADDR"))
							: new InternetAddress((String) row.get("FROM_ADDR"), fromName, "UTF-8"));
					String[] to = ((String) row.get("TO_ADDR")).split(";");
					ArrayList addrs = new ArrayList();
					for (int k = 0; k < to.length; k++) if (to[k].trim().length() > 0) addrs.add(new InternetAddress(to[k].trim()));
					msg.setRecipients(Message.RecipientType.TO, (InternetAddress[]) addrs.toArray(new InternetAddress[addrs.size()]));
					msg.setSubject(row.get("SUBJECT") == null ? "" : row.get("SUBJECT").toString(), "UTF-8");
					msg.setText(row.get("CONTENT") == null ? "" : row.get("CONTENT").toString(), "UTF-8");
					Transport.send(msg);
					upd.put("SEND_YN", "Y");
					upd.put("ERROR_MSG", null);
					sent++;
				} catch (Exception e) {
					upd.put("SEND_YN", "E");
					upd.put("ERROR_MSG", String.valueOf(e.getMessage()));
				}
				DBHelper.executeUpdate("cf.util.SMTPMailDAO.markSent", upd);
			}
		} finally {
			DBHelper.release(dao);
		}
		return sent;
	}
}
