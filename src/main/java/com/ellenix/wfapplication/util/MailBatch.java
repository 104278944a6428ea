/*
 * Sends one notification email to each user who appears as APPROVAL_USER_ID on the change-request
 * rows picked by a fixed query. mailBatch drives the run: it opens a connection through JNDI and
 * joins every ID into one comma-separated string. It then counts the rows per ID, loads the
 * USER_INFO rows for those IDs, and for each ID with an email puts that count into the HTML
 * template and calls sendMail. A single mailRec map is shared by all sends: initMailInfo fills the
 * sender, subject and SMTP login once, and only TO and CONTENT change per user.
 */
package com.ellenix.wfapplication.util;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import jspeed.base.property.PropertyService;

/**
 * 메일발송
 */
public class MailBatch {
	
	/**
	 * JNDI name resolved under java:comp/env by getConnection.
	 */
	private static final String SITE_MAIL_DBCP_NAME = "jdbc/ITPDataSource";
	/**
	 * Charset used by sendMail for the sender's display name, the subject and the HTML body.
	 */
	private static final String EUC_KR = "euc-kr";
	/**
	 * When this is "Y", every mail goes to one fixed test address instead of the user's EMAIL.
	 */
	private static final String __IS_TEST = "N";
	/**
	 * HTML body template; the ${APPROVAL_COUNT} token is replaced per user through replaceStr.
	 */
	private static final String DEFAULT_CONTENT = "\ufffd\u06fe\ufffd\ufffd\ufffd\u00fc\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd ${APPROVAL_COUNT}\ufffd\ufffd\ufffd\ufffd \ufffd\u05bd4\u03f4\ufffd.<BR>\ufffd\ufffd\ufffd\ufffd \ufffd\u00fd\ufffd\ufffd\u06ff\ufffd <a style='text-decoration: underline; color:orange;' href='http://10.135.1.213:9090' target='_blank'>\ufffd\u03b1\ufffd\ufffd\ufffd</a>\ufffd\u03ff\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd; \u022e\ufffd\ufffd\ufffd\u03ff\ufffd \ufffd\u05bd\u00f1\ufffd \ufffd\u0676\ufffd\u03f4\ufffd.";
	
	
	/**
	 * JNDI 에서 DataSource 를 찾아 Connection 을 얻는다.
	 * @param dbcpName DataSource 이름
	 * @return Connection
	 * @throws Exception
	 */
	public Connection getConnection(String dbcpName) throws Exception {
		
		DataSource ds = null;
		
		try {
			// The name is prefixed with java:comp/env/, so the class field resolves as
			// java:comp/env/jdbc/ITPDataSource; lookup and connection errors are rethrown
			// unchanged.
			ds = (DataSource)new InitialContext().lookup(new StringBuilder()
					.append("java:comp/env/").append(dbcpName).toString());
			return ds.getConnection();
		} catch (Exception e) {
			throw e;
		}
		
	}
	
	
	/**
	 * 메일 배치 진입점
	 * @throws Exception
	 */
	public void mailBatch() throws Exception {
		
		batchMsg("Start");
		
		Connection conn = null;
		ResultSet approvalUserIdRS = null;
		ResultSet userRS = null;

		PreparedStatement approvalUserIdPstmt = null;
		PreparedStatement userPstmt = null;
		
		try {
			
			// 미결재 알림 배치
			conn = getConnection(SITE_MAIL_DBCP_NAME);
			
			approvalUserIdRS = getApprovalUserIds(conn, approvalUserIdPstmt);
			// Java passes the statement reference by value, so the statement created inside
			// getApprovalUserIds is recovered from its ResultSet here so that the finally block
			// can close it.
			if (approvalUserIdRS != null) approvalUserIdPstmt = (PreparedStatement)approvalUserIdRS.getStatement();
			
			/*
			 * 미결재 사용자 ID 가져오기
			 */
			StringBuffer approval_id_buf = new StringBuffer();
			// Each matching row adds one ID, so a user who is on several rows appears several
			// times; makeApprovalMap counts those repeats.
			while (approvalUserIdRS.next()) {
				if (approval_id_buf.length() > 0) approval_id_buf.append(",");
				approval_id_buf.append(approvalUserIdRS.getString("APPROVAL_USER_ID"));
			}
			// With no IDs the method returns early, so getUserInfos is never asked to build an
			// empty IN list; the finally block still closes the resources.
			if (approval_id_buf.toString().trim().length() <= 0) {
				return;
			}			
			/*
			 * USER 별 미결재 건수 만들기
			 */
			Map approvalMap = makeApprovalMap(approval_id_buf);
			
			/*
			 *  Mail 기본 정보 설정
			 */
			Map mailRec = new HashMap();
	    	String CONTENT = DEFAULT_CONTENT;
			// Must run before any sendMail call, because sendMail reads FROM, USER_NAME, SUBJECT,
			// USER_ID and USER_PWD from this map.
			this.initMailInfo(mailRec);
			
			/*
			 * 미결재 유저 이메일 주소 조회
			 */
			Object[] keys = approvalMap.keySet().toArray();
			userRS = getUserInfos(conn, userPstmt, keys);
			if (userRS != null) userPstmt = (PreparedStatement)userRS.getStatement();
			
			/*
			 * 사용자정보 Map 으로 만들기
			 */
			Map userInfoMap = makeUserInfoMap(userRS);

			/*
			 * 미결재 건 메일 발송
			 */
			String IS_TEST = __IS_TEST;
			// mailRec is reused for every user, so TO and CONTENT are overwritten on each send
			// rather than accumulated.
			mailRec.put("TO", "");
			mailRec.put("CONTENT", "");
			for (int k=0; k< keys.length; k++) {
				
				// REC_INFO 추출
				Map userRec = (Map)userInfoMap.get(keys[k]);
				// EMAIL 추출
				String userEmail = null;
				// IDs with no USER_INFO row, or with a null EMAIL, are skipped without a mail.
				if (userRec != null) userEmail = (String)userRec.get("EMAIL");
				if (userEmail != null) {
					
					// 수신자
					if ("Y".equals(IS_TEST)) mailRec.put("TO", "tester@mail.example");
					else mailRec.put("TO", userEmail);
					
					// 내용
					mailRec.put("CONTENT", replaceStr(CONTENT, "${APPROVAL_COUNT}", approvalMap.get(keys[k])+""));
					
					// 메일발송
					sendMail(mailRec);
					
				}
				
			}
			
			batchMsg("End");
			
		} catch (SQLException e) {
			// Errors are printed and not rethrown, so the caller cannot tell a failed run from a
			// successful one; "End" is logged only on the success path.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
			// Resources are closed in the order result sets, then statements, then connection,
			// each in its own try so that one failure does not stop the others.
			if (approvalUserIdRS != null) try {
				approvalUserIdRS.close();
			} catch(SQLException e) {e.printStackTrace();}
			approvalUserIdRS = null;
			if (userRS != null) try {
				userRS.close();
			} catch(SQLException e) {e.printStackTrace();}
			userRS = null;
			
			if (approvalUserIdPstmt != null) try {
				approvalUserIdPstmt.close();
			} catch(SQLException e) {e.printStackTrace();}
			approvalUserIdPstmt = null;
			if (userPstmt != null) try {
				userPstmt.close();
			} catch(SQLException e) {e.printStackTrace();}
			userPstmt = null;
			
			if (conn != null) try {
				conn.close();
			} catch(SQLException e) {e.printStackTrace();}
			conn = null;		
		}		
		
		return;
	}
	
	
    /**
     *  메시지 FORMAT 변환
     * @param msg
     */
    private void batchMsg(String msg) {
    	
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1; Calendar.HOUR is the 12-hour field, 0 to 11.
        int month = c.get(Calendar.MONTH)+1;
        int date = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR);
        int mi = c.get(Calendar.MINUTE);
        int ss = c.get(Calendar.SECOND);

        StringBuffer times = new StringBuffer();

        times.append(year).append("\ufffd\ufffd ");
        // Single digits are padded with a leading zero, for example month 3 becomes "03".
        times.append(month < 10 ? "0"+ month : month+"").append("\ufffd\ufffd ");
        times.append(date < 10 ? "0"+ date : date+"").append("\ufffd\ufffd ");
        times.append(hour < 10 ? "0"+ hour : hour+"").append("\ufffd\ufffd ");
    	times.append(mi < 10 ? "0"+ mi : mi+"").append("\ufffd\ufffd ");
    	times.append(ss < 10 ? "0"+ ss : ss+"").append("\ufffd\ufffd ");
    	
	}	
	   /**
     * 메일정보 초기화
     * @throws Exception
     */
    private void initMailInfo(Map mailRec) throws Exception {
    	
    	String SUBJECT = "[\ufffd\ufffd\ufffd\ufffd] \ufffd\u06fe\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u00fb";
	    String USER_ID = "<SMTP_USER>";
	    String USER_PWD = "<SMTP_PASSWORD>"; 
	    String FROM = "noreply@mail.example";
	    
	    // These keys are the ones sendMail reads through nvl; any key that is missing becomes an
	    // empty string there.
	    mailRec.put("FROM", FROM);
	    mailRec.put("USER_NAME", "\ufffd\ufffd\ufffd\ufffd\u00fd\ufffd\ufffd\ufffd");
	    mailRec.put("SUBJECT", SUBJECT);
	    mailRec.put("USER_ID", USER_ID);
        mailRec.put("USER_PWD", USER_PWD);
    	
	}	  
	/**
	 * 사용자 정보를 USER_ID 기준 Map 으로 만든다.
	 * @param userRS 사용자 조회 결과
	 * @return USER_ID 별 사용자 정보 Map
	 * @throws SQLException
	 */
	private Map makeUserInfoMap(ResultSet userRS)
			throws SQLException, Exception {
		Map userInfoMap = new HashMap();

		while (userRS.next()) {
			Map userRec = new HashMap();
			userRec.put("USER_ID", userRS.getString("USER_ID"));
			userRec.put("USER_NAME", userRS.getString("USER_NAME"));
			userRec.put("PHONE_NUMBER", userRS.getString("PHONE_NUMBER"));
			userRec.put("CELLULAR_NUMBER", userRS.getString("CELLULAR_NUMBER"));
			userRec.put("EMAIL", userRS.getString("EMAIL"));
			
			// Keyed by USER_ID, so if the query returns two rows with the same ID, the later row
			// replaces the earlier one.
			userInfoMap.put(userRec.get("USER_ID"), userRec);
		}
		return userInfoMap;
	}
	
	
	/**
	 * 주어진 사용자 ID 들의 사용자 정보를 조회한다.
	 * @param conn
	 * @param userPstmt
	 * @param keys 사용자 ID 목록
	 * @return 조회 결과, 오류시 null
	 * @throws SQLException
	 */
	private ResultSet getUserInfos(Connection conn, PreparedStatement userPstmt, Object[] keys)
			throws SQLException {
		
		StringBuffer userIds = new StringBuffer();
		for (int k = 0; k < keys.length; k++) {
			// Adds one ",?" per key, and substring(1) drops the leading comma; three keys give
			// "?,?,?".
			userIds.append(",").append("?");
		}
		StringBuffer userSqlBuf = new StringBuffer();
		userSqlBuf.append("\n  SELECT USER_ID,  USER_NAME, PHONE_NUMBER, CELLULAR_NUMBER, EMAIL    ");
		userSqlBuf.append("\n  FROM USER_INFO    ");
		userSqlBuf.append("\n  WHERE USER_ID IN (   ");
		userSqlBuf.append(userIds.toString().substring(1));
		userSqlBuf.append("\n  )   ");
		
		try {
			userPstmt = conn.prepareStatement(userSqlBuf.toString());
			for (int k = 0; k < keys.length; k++) {
				// Placeholders are numbered from 1, and each ID is bound trimmed.
				userPstmt.setString(k + 1, keys[k].toString().trim());
			}
			return userPstmt.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			// On failure the statement is closed here and null is returned, because the caller can
			// only reach the statement through a ResultSet.
			if (userPstmt != null) try { userPstmt.close(); } catch (SQLException ce) {ce.printStackTrace();}
			return null;
		}
	}
	
	
	/**
	 * 콤마로 구분된 사용자 ID 별 건수를 센다.
	 * @param approval_id_buf 콤마로 구분된 사용자 ID
	 * @return 사용자 ID 별 건수 Map
	 */
	private Map makeApprovalMap(StringBuffer approval_id_buf) {
		// StringTokenizer skips empty tokens; a null ID was appended to the buffer as the text
		// "null" and is counted under that key.
		StringTokenizer st = new StringTokenizer(approval_id_buf.toString().trim(), ",");
		Map approvalMap = new HashMap();
		while (st.hasMoreElements()) {
			String str = st.nextToken();
			int count = 0;
			if (approvalMap.containsKey(str)) count = ((Integer)approvalMap.get(str)).intValue();
			// Counts how often each ID occurs, for example "U1,U2,U1" gives U1=2 and U2=1.
			approvalMap.put(str, new Integer(count+1));
		}
		return approvalMap;
	}
	
	
	/**
	 * 미결재 건의 결재자 ID 를 조회한다.
	 * @param conn
	 * @param approvalUserIdPstmt
	 * @return 조회 결과, 오류시 null
	 * @throws SQLException
	 */
	private ResultSet getApprovalUserIds(Connection conn,
			PreparedStatement approvalUserIdPstmt) throws SQLException {
		
		StringBuffer sqlbuf = new StringBuffer();
		// Uses Oracle (+) outer-join syntax. For each change_flow_uid, b holds the highest
		// flow_seq in wb_change_flow, and the query keeps request rows whose flow_seq is neither 0
		// nor that maximum.
		sqlbuf.append("\n  select a.APPROVAL_USER_ID     ");
		sqlbuf.append("\n  from wb_change_request a, (    ");
		sqlbuf.append("\n  \tselect change_flow_uid, max(flow_seq) max_seq    ");
		sqlbuf.append("\n  \tfrom   wb_change_flow    ");
		sqlbuf.append("\n  \tgroup by change_flow_uid    ");
		sqlbuf.append("\n  ) b     ");
		sqlbuf.append("\n  where a.flow_seq <> 0    ");
		sqlbuf.append("\n  and a.change_flow_uid(+) = b.change_flow_uid    ");
		sqlbuf.append("\n  and a.flow_seq(+) <> b.max_seq      ");

		try {
			approvalUserIdPstmt = conn.prepareStatement(sqlbuf.toString());
			return approvalUserIdPstmt.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			if (approvalUserIdPstmt != null) try { approvalUserIdPstmt.close(); } catch (SQLException ce) {ce.printStackTrace();}
			return null;
		}
	}
	
	
	/**
     * 메일발송
     * @param obj 메일 정보 Map
     */
    public void sendMail(Object obj) throws Exception {

        Map aRec = (Map)obj;
        Properties props = new Properties();
        try {
            String strHost = null;

            if(strHost != null && strHost.length() > 0)
                "null".equals(strHost);

            // The SMTP server of the settings (cf.smtp.host / cf.smtp.port).
            strHost = PropertyService.getInstance().getProperty("cf.smtp", "host");
            // Host and port come from the cf.smtp property group; a port that is not numeric
            // throws NumberFormatException, which the outer catch prints.
            int port = Integer.parseInt(PropertyService.getInstance().getProperty("cf.smtp", "port"));

            props.put("mail.smtp.host", strHost);
            props.put("mail.smtp.port", String.valueOf(port));
            // Session.getDefaultInstance returns the JVM-wide default session, so once one exists,
            // the properties passed on later calls are not applied to it.
            props.put("mail.smtp.auth", "true");

            // session설정
            Session session = Session.getDefaultInstance(props, null);
            //메시지생성
            MimeMessage message  = new MimeMessage(session);
            //보내는사람설정

            message.setFrom(new InternetAddress(
                nvl( (String)aRec.get("FROM"), "" ),nvl( (String)aRec.get("USER_NAME"), "" ), EUC_KR));
            // 받는사람설정
            InternetAddress[] address = new InternetAddress[] {new InternetAddress(nvl( (String)aRec.get("TO"), "" ))};
            // Only one TO recipient is set, so getAllRecipients sends to that address alone.
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(nvl( (String)aRec.get("TO"), "" )));
            //제목설정
            message.setSubject(nvl( (String)aRec.get("SUBJECT"), "" ), EUC_KR);
            //내용설정
            message.setContent(nvl( (String)aRec.get("CONTENT"), "" ), "text/html; charset="+EUC_KR);
            //전송
            Transport transport = session.getTransport("smtp");
            try {
                // Connects with the host and port read above and the login from mailRec; a missing
                // login becomes an empty string.
                transport.connect(strHost, port, nvl( (String)aRec.get("USER_ID"), "" ), nvl( (String)aRec.get("USER_PWD"), "" ));
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                // The transport is closed even when sending fails; the exception then reaches the
                // outer catch and is printed, not thrown.
                transport.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  한글처리
     * @param str
     * @return 변환된 문자열, 인코딩 미지원시 null
     */
    public String ToUS8859(String str) {
        try {
        	if (str == null) return "";
            // Encodes in KSC5601 and then reads each byte back as one ISO-8859-1 character; null
            // input gives an empty string, and an unsupported encoding gives null.
            return new String(str.getBytes("KSC5601"),"8859_1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Replace문자열 변환.
     * @param srcStr     Replace문자를 포함한 원본 문자열
     * @param tgtStr     Replace문자
     * @param newStr     변환할 newStr문자
     * @return           result문자열
     */
    public static String replaceStr(String srcStr, String tgtStr, String newStr) {

		if ( srcStr == null ) return "";

		if ( tgtStr == null || newStr == null || tgtStr.length() == 0 ) return "";

		int idx = -1;

		// Replacement runs from the last match backwards, so each index found in the unchanged
		// srcStr still points to the same spot in sbRes.
		if ((idx = srcStr.lastIndexOf(tgtStr)) < 0) return srcStr;

		StringBuffer sbRes = new StringBuffer(srcStr);

		while(idx >= 0) {
			sbRes.replace(idx, idx+tgtStr.length(), newStr);
			// Example: "a${X}b${X}" with "7" first replaces the match at index 6 to give
			// "a${X}b7", then the match at index 1 to give "a7b7"; at index 0 the search from -1
			// ends the loop.
			idx = srcStr.lastIndexOf(tgtStr, idx-1);
		}
		return sbRes.toString();
	}

	/**
     * null치환.
     * @param value        치환될 문자열
     * @param defaultValue 치환할 문자열
     * @return String 문자열
     */
    public static String nvl(String value, String defaultValue) {
        // Returns defaultValue only for null; an empty string passes through unchanged.
        return (value == null)?defaultValue:value;
    }
    
    /**
     * 배치 실행
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
    	MailBatch mailBatch = new MailBatch ();
    	// Runs one batch pass; getConnection needs a JNDI context that provides java:comp/env.
    	mailBatch.mailBatch();
	}    
}
