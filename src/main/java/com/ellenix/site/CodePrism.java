/*
 * Reads database and server settings from a classpath properties file, connects to an H2 database,
 * and, for a cr_id and user_id pair, submits each matching analyze type to a remote job server.
 * doJob drives the flow: configLoad must run before check_connection and before any server call,
 * because both read the fields it fills. Every query method uses the shared conn, which doJob
 * closes at the end. For each analyze type, any existing gto_cp_step row is removed, a fresh row
 * is inserted, the job is submitted with per-source step parameters, and each returned job id is
 * written back to that row. Each query method prints and swallows its own exceptions, so a failure
 * yields an empty list, false or 0 rather than an exception.
 */
package com.ellenix.site;

import com.itplus.cm.common.data.CMRequest;
import com.itplus.cm.common.data.CMResponse;
import com.itplus.cm.common.data.DataFactory;
import com.itplus.cm.common.net.CMConnection;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;


public class CodePrism {

	/**
	 * Database settings filled by configLoad from DB_URL, DB_ID and DB_PWD; they stay empty until
	 * it runs.
	 */
	private String dbURL = "";
	private String dbID = "";
	private String dbPWD = "";

	/**
	 * Job server address filled by configLoad from SERVER_IP, SERVER_PORT and TIMEOUT; every
	 * CMConnection here is built from these three fields.
	 */
	private String ip = "";
	private int port = 0;
	private int timeout = 0;
	
	/**
	 * Opened by check_connection, used by every query method and closed in doJob's finally block.
	 */
	Connection conn = null;
	
	long collect_id = 0;
	String job_id = "";
	
	//로그 유틸 클래스
	public CodePrismLog log = new CodePrismLog();
	
	/**
	 * 자바를 실행하는 경우 아규먼트로 쳐 넣는 변수들에 값을 할당한다.
	 * @param args
	 */
	public static void main(String[] args) {

		if (args.length < 2) System.exit(0);
		
		// Expects cr_id then user_id; with fewer than two arguments the program exits
		// before reading them.
		String cr_id = args[0] ;
		String user_id = args[1] ;
		
		// Each run uses a fresh instance, so configuration and connection state belong to that run
		// only.
		new CodePrism().doJob(cr_id, user_id);
		
	}
	
	/**
	 * Runs the steps in a fixed order: load config, connect, look up analyze types, then handle
	 * each type in turn. For example, if the lookup returns "3" and "5", type 3 is deleted,
	 * inserted, submitted and updated before type 5 starts. An exception thrown by execAnalyze
	 * ends the loop, and the remaining types are skipped.
	 */
	public void doJob(String cr_id, String user_id) {
		
		ArrayList arAnalyzeId = new ArrayList();

		long analyze_type_id = 0;
		
		try {

			System.out.println("start......");
			
			log.debug("start...", "");
			
			// 설정 파일을 로드 한다.
			configLoad();

			// database connect.
			conn = check_connection();
			
			//cr_id, user_id로 수행할 AnalyzeTypeId를 조회한다.
			arAnalyzeId = this.getAnalyzeTypeId(cr_id, user_id);

			for (int j = 0; j < arAnalyzeId.size(); j++) {
				
				// The ids arrive as strings from rs.getString. A non-numeric value throws
				// NumberFormatException here, which ends the loop through the outer catch.
				analyze_type_id = Long.parseLong(arAnalyzeId.get(j).toString());
			
				log.debug("\ufffd\ufffd\ufffd \ufffd\u043c\ufffd\ufffd\ufffd\ufffd\ufffd...", analyze_type_id + "");
				
				// Removing the earlier row first means the insert below leaves a single fresh row
				// for this cr_id, type and user, instead of adding one beside the old row.
				if (this.isCpStep(analyze_type_id, cr_id, user_id)) {
					
					log.debug("GTO_CP_STEP \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd : ", cr_id+":"+analyze_type_id+":"+user_id);
					
					this.deleteCpStep(analyze_type_id, cr_id, user_id);
				} 

				//1. GTO_CP_STEP 정보 삽입
				this.insertCpStep(analyze_type_id, cr_id, user_id);

				//2. Analyze Job 수행
				this.execAnalyze(analyze_type_id, cr_id, user_id);

			}
			
			log.debug("JOB_ID ===> ", job_id);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				// If the connection never opened, conn is null, and the empty catch absorbs the
				// resulting exception.
				conn.close();
			} catch (Exception e) {
			}

		}
		
	}
	
	/**
	 * The insert has no column list, so the values must follow the table's column order: cr_id,
	 * analyze_type_id, the constants 7000 and 3000, 0, then user_id. The method commits as soon as
	 * the row is written.
	 */
	private void insertCpStep(long analyze_type_id, String cr_id, String user_id) {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

 		 	StringBuffer sb = new StringBuffer();
			
 		 	sb.append(" insert into gto_cp_step values ( ");
 		 	sb.append(" ?, ? , 7000, 3000, ?, ? ) ");

			pstmt = conn.prepareStatement(sb.toString());
		
			pstmt.setString(1, cr_id);
			pstmt.setLong(2, analyze_type_id);
			pstmt.setLong(3, 0);
			pstmt.setString(4, user_id);
			
			pstmt.executeUpdate();
			
			conn.commit();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				pstmt.close();
			} catch (Exception e1) {
			}
		}
		
	}

	/**
	 * Works as an existence check: the loop breaks after the first row. If the query fails, the
	 * flag stays false, so doJob skips the delete and still inserts.
	 */
	private boolean isCpStep(long analyze_type_id, String cr_id, String user_id) {

		boolean bFlag = false;
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

 		 	StringBuffer sb = new StringBuffer();
			
 		 	sb.append(" select cr_id ");
 		 	sb.append(" From gto_cp_step ");
 		 	sb.append(" where cr_id = ? ");
 		 	sb.append("   and analyze_type_id = ? ");
 		 	sb.append("   and user_id = ? ");

			pstmt = conn.prepareStatement(sb.toString());
		
			pstmt.setString(1, cr_id);
			pstmt.setLong(2, analyze_type_id);
			pstmt.setString(3, user_id);
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				bFlag = true;
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Logging sits in finally, so the lookup is recorded whether or not the query
				// succeeded.
				log.debug("GTO_CP_STEP \ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd : ", cr_id+":"+analyze_type_id+":"+user_id);
				rs.close();
				pstmt.close();
			} catch (Exception e1) {
				
			}
		}

		return bFlag;
	}

	/**
	 * Removes every gto_cp_step row that matches all three keys, then commits.
	 */
	private void deleteCpStep(long analyze_type_id, String cr_id, String user_id) {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

 		 	StringBuffer sb = new StringBuffer();
			
 		 	sb.append(" delete ");
 		 	sb.append(" From gto_cp_step ");
 		 	sb.append(" where cr_id = ? ");
 		 	sb.append("   and analyze_type_id = ? ");
 		 	sb.append("   and user_id = ? ");

			pstmt = conn.prepareStatement(sb.toString());
		
			pstmt.setString(1, cr_id);
			pstmt.setLong(2, analyze_type_id);
			pstmt.setString(3, user_id);
			
			pstmt.executeUpdate();
			
			conn.commit();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				pstmt.close();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * The job_id parameter hides the field of the same name. It is parsed to a long, so a
	 * non-numeric id is printed by the catch and leaves the row unchanged.
	 */
	private void updateCpStep(long analyze_type_id, String cr_id, String job_id, String user_id) {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

 		 	StringBuffer sb = new StringBuffer();
			
 		 	sb.append(" update gto_cp_step ");
 		 	sb.append(" set job_id = ? ");
 		 	sb.append("   where cr_id = ? ");
 		 	sb.append("     and analyze_type_id = ? ");
 		 	sb.append("     and user_id = ? ");
 		 	
			pstmt = conn.prepareStatement(sb.toString());
		
			pstmt.setLong(1, Long.parseLong(job_id));
			pstmt.setString(2, cr_id);
			pstmt.setLong(3, analyze_type_id);
			pstmt.setString(4, user_id);

			pstmt.executeUpdate();
			
			conn.commit();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				pstmt.close();
			} catch (Exception e1) {
				
			}
		}
	}

	/**
	 * Returns the distinct analyze type ids whose filter's collect_id comes from sources mapped to
	 * this cr_id and user with change_reason_code below 9000. Each id is a string. The list is
	 * empty when nothing matches or the query fails.
	 */
	private ArrayList getAnalyzeTypeId(String cr_id, String user_id) {
		
		ArrayList arAnalId = new ArrayList();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			
			StringBuffer sb = new StringBuffer();
			sb.append(" select distinct analyze_type_id "); 	 	
			sb.append(" From cm_analyze_type_filter where collect_id in ( "); 	 	
			sb.append(" select distinct collect_id ");
			sb.append(" from cm_src a ");
			sb.append(" right outer join gto_cr_mapping b ");
			sb.append("  on b.src_id = a.src_id "); 	 	
			sb.append("  and b.cr_id = ? "); 	 	
			sb.append("  and b.user_id = ? "); 	 	
			sb.append(" and a.change_reason_code < 9000  ");
			sb.append(" ) " );

			pstmt = conn.prepareStatement(sb.toString());

			pstmt.setString(1, cr_id);
			pstmt.setString(2, user_id);
			
			rs = pstmt.executeQuery();

			while (rs.next()) {				
				arAnalId.add(rs.getString(1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
				pstmt.close();
			} catch (Exception e1) {

			}
		}

		return arAnalId;

	}
	/**
	 * Lists the src_id of each source that is mapped to the cr_id and user, has a
	 * change_reason_code below 9000, and whose analyze_filter_id belongs to a filter of the given
	 * type. Rows are not de-duplicated, so a source can appear more than once when several joined
	 * rows match.
	 */
	private ArrayList getSrcId(long analyze_type_id, String cr_id, String user_id) {
		
		ArrayList arSrcId = new ArrayList();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			
			StringBuffer sb = new StringBuffer();
			sb.append(" select b.src_id  ");
			sb.append(" from gto_Cr_mapping a, cm_src b, cm_analyze_type_Filter c ");
			sb.append(" where a.cr_id = ? ");
			sb.append("   and c.analyze_type_id = ? ");
			sb.append("   and a.user_id = ? ");
			sb.append("   and a.src_id = b.src_id ");
			sb.append("   and b.analyze_filter_id = c.analyze_filter_id ");
			sb.append("   and b.change_reason_Code < 9000 ");

			pstmt = conn.prepareStatement(sb.toString());

			pstmt.setString(1, cr_id);
			pstmt.setLong(2, analyze_type_id);
			pstmt.setString(3, user_id);
			
			rs = pstmt.executeQuery();

			while (rs.next()) {				
				arSrcId.add(rs.getString(1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
				pstmt.close();
			} catch (Exception e1) {

			}
		}

		return arSrcId;

	}

	//해당 Job이 대기 중인 Job 목록에 있는지를 체크 
	private boolean jobCheck(String jobId) {

		CMResponse cm_response;
		CMRequest request;

		try {

			CMConnection cm_connection = new CMConnection(ip, port, timeout);

			request = DataFactory.createRequest("monitor5.waiting_job_list");

			cm_response = cm_connection.call(request);

			try {
				//7초 대기
				Thread.sleep(7000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			String[] W_JOB_SEQ = cm_response.getParams("W_JOB_SEQ");
			String[] W_JOB_DEPTH = cm_response.getParams("W_JOB_DEPTH");
			String[] W_JOB_ID = cm_response.getParams("W_JOB_ID");

			System.out.println("\ufffd\u043c\ufffd\ufffd\ufffd...");
			log.debug("\ufffd\u043c\ufffd\ufffd\ufffd...", "");

			// The three arrays are parallel and share one index, and the bound comes from
			// W_JOB_SEQ. The method returns true on the first id match, and false when nothing
			// matches or the call throws IOException.
			for (int i = 0; i < W_JOB_SEQ.length; i++) {
				if (jobId.equals(W_JOB_ID[i].toString())) {
					return true;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;

	}	
	
	/**
	 * Builds one execute.do_job request that covers every source of the type and sends it. Each
	 * JOB_ID in the reply is stored on the gto_cp_step row. Server errors propagate to doJob.
	 */
	private void execAnalyze(long analyze_type_id, String cr_id, String user_id) throws Exception {
		
		String[] src_id = (String[])getSrcId(analyze_type_id, cr_id, user_id).toArray(new String[getSrcId(analyze_type_id, cr_id, user_id).size()]);
		
		System.out.println("\ufffd\u043c\ufffd\ufffd\ufffd\ufffd src_id ==> " + src_id.toString());
	
		String analyze_job_id = "";
		log.debug("###analyze_type_id###", analyze_type_id + "");
		
		CMResponse cm_response;
		CMRequest request;
		
		CMConnection cm_connection = new CMConnection(ip, port, timeout);

		request = DataFactory.createRequest("execute.do_job");

		//Source별 작업 파라미터 추가
		for (int i = 0; i < src_id.length; i++) {
			request.addParam("JOB_STEP", "2000");
			request.addParam("ANALYZE_TYPE_ID", analyze_type_id + "");
			request.addParam("STEP_CODE", "2000");
			request.addParam("STEP_CHK", "Y");
			request.addParam("STEP_CODE", "3000");
			request.addParam("STEP_CHK", "Y");
			request.addParam("STEP_CODE", "4000");
			request.addParam("STEP_CHK", "N");
			request.addParam("STEP_CODE", "5000");
			request.addParam("STEP_CHK", "N");
			request.addParam("STEP_CODE", "6000");
			request.addParam("STEP_CHK", "N");
			request.addParam("STEP_CODE", "7000");
			request.addParam("STEP_CHK", "Y");
			request.addParam("SRC_ID", src_id[i] + "");
			request.addParam("ANALYZE_TYPE_ID", analyze_type_id + "");
			request.addParam("SRC_CHK", "Y");
		}

		// 서버에서 작업을 수행한다.
		cm_response = cm_connection.call(request);

		String[] keys = cm_response.getKeyList();
		log.debug("key list : ", keys.length + "");
		
		// 반환된 JOB_ID로 GTO_CP_STEP 정보를 갱신한다.
		for (int i = 0; i < keys.length; i++) {
			log.debug("key : ", keys[i]);
			if ("JOB_ID".equalsIgnoreCase(keys[i].toString())) {
				String[] datas = cm_response.getParams(keys[i]);
				int k = 0;
				if (datas != null) {
					for (k = 0; k < datas.length; k++) {
						analyze_job_id = datas[k];
						log.debug("analyze_job_id === ", analyze_job_id);
						this.updateCpStep(analyze_type_id, cr_id, analyze_job_id, user_id);
					}
				}
			}
		}
		
	}
	
	/**
	 * database connection.
	 */
	public Connection check_connection() {

		try {
			Class.forName("org.h2.Driver");
			System.out.println("driver loading success!!");
			conn = DriverManager.getConnection(dbURL, dbID, dbPWD);
			System.out.println("connection success!!!!");

		} catch (Exception e) {
			System.out.println("connection failed!!!!");
			e.printStackTrace();
		}

		return conn;
	}

	/**
	 * config file read
	 */
	private void configLoad() {

		InputStream is = null;

		try {

			is = getClass().getClassLoader().getResourceAsStream("config.properties");
			Properties p = new Properties();
			p.load(is);

			dbURL = (String) p.get("DB_URL");
			dbID = (String) p.get("DB_ID");
			dbPWD = (String) p.get("DB_PWD");
			ip = (String) p.get("SERVER_IP");
			port = Integer.parseInt((String) p.get("SERVER_PORT"));
			timeout = Integer.parseInt((String) p.get("TIMEOUT"));

			System.out.println("dbURL ==> " + dbURL);
			System.out.println("dbID ==> " + dbID);
			System.out.println("SERVER_IP ==> " + ip);
			System.out.println("SERVER_PORT ==> " + port);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e1) {

			}
		}
	}

	/**
	 * 매개변수로 받는 파일명에 따른 분석유형ID를 조회한다.
	 * @param collect_id
	 * @param file_name
	 * @return
	 */
	private long getAnalyzeTypeId(long collect_id, String file_name) {

		long analyze_type_id = 0;
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			StringBuffer sb = new StringBuffer();
			
			sb.append("  select distinct analyze_type_id ");
			sb.append("  from cm_analyze_type_filter ");
			sb.append("  where collect_id = ? ");
			sb.append("    and is_delete = 'N' ");
			sb.append("    and filter_string like ? ");

			pstmt = conn.prepareStatement(sb.toString());
			
			pstmt.setLong(1, collect_id);
			// The LIKE pattern is "%" plus the extension including its dot, so "Main.java" becomes
			// "%.java". A name with no dot makes substring(-1) throw; the catch absorbs it and the
			// method returns 0. When several types match, the loop keeps the last row returned.
			pstmt.setString(2, "%" + file_name.substring(file_name.lastIndexOf(".")));

			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				
				analyze_type_id = rs.getLong(1);
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
				pstmt.close();
			} catch (Exception e1) {
				
			}
		}
		
		return analyze_type_id;
		
	}
}
