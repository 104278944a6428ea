/*
 * Runs a background daemon thread that emails CM recipients about new business and collect entries
 * found in the database, then sleeps and repeats. runNotifyBatch starts the thread, and
 * NotifyBatch.run loops over several steps: check the NOTIFY_TO_CM_YN switch, record a notify
 * history row, query type B then type C entries, build the mail text, send it, and mark the notify
 * row. All settings come from the NOTIFY_TO_CM code group and are re-read on every cycle. The
 * static SLEEP_TIME is shared by the outer class and the thread.
 */
package com.ellenix.cfclient.interfaces;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.util.ExceptionHandler;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cf.web.services.IMailClient;
import com.ellenix.express.server.helper.DBHelper;
import com.ellenix.express.server.util.CodeServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.util.StringHelper;

public class NotifyToCMBatch {
	private static Logger logger = LogService.getInstance().getLogger("out");
	
	/**
	 * Sleep interval in milliseconds for Thread.sleep; the default 600000 gives 600.0 sec in the
	 * log. It is re-read before every sleep, so a changed code value takes effect on the next
	 * cycle, and a non-numeric value makes parseInt throw.
	 */
	private static int SLEEP_TIME = Integer.parseInt(StringHelper.evl(CodeServiceUtil.findCode("NOTIFY_TO_CM", "SLEEP_TIME"), "600000"));
	
	/**
	 * Returns as soon as the thread starts. Because the thread is a daemon, it does not keep the
	 * JVM alive, and each call starts one more thread.
	 */
	public void runNotifyBatch() throws Exception {
		try {
			NotifyBatch notifyBatch = new NotifyBatch();
			Thread thread = new Thread(notifyBatch, "NotifyBatch");
			thread.setDaemon(true);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionHandler.handleException(e, logger);
		}
	}
	
	class NotifyBatch implements Runnable {
		
		public void run() {
			logger.println(4, "* Execute notify to CM batch thread");
			
			try {
				// The try block wraps the whole loop, so any exception ends the loop and the
				// thread after its stack trace is printed. This includes the missing-settings
				// exception, a query failure and an InterruptedException during sleep.
				while (true) {
//						1. NOTIFY_TO_CM_YN을 사용하는지 안하는지 확인
					if(!"Y".equals(StringHelper.evl(CodeServiceUtil.findCode("NOTIFY_TO_CM", "NOTIFY_TO_CM_YN"), ""))) {
						// Only an exact "Y" enables sending, and a missing code becomes "", which
						// counts as disabled.
						SLEEP_TIME = Integer.parseInt(StringHelper.evl(CodeServiceUtil.findCode("NOTIFY_TO_CM", "SLEEP_TIME"), "600000"));
						logger.println(4, "* CM notify option is disabled");
						logger.println(4, "* Next CM notify later : "+ SLEEP_TIME/1000.0 +" sec");
						Thread.sleep(SLEEP_TIME);
						continue;
					}
					
					// The history row is inserted before new data is checked, so every enabled
					// cycle writes one even when nothing is mailed. updateNotifyInfo runs only
					// after sendMail returns.
					logger.println(4, "* Do notify to CM batch");
//						2. 알림 history 남김
					insertNotifyInfo();
					
					// The same map is reused: ID_TYPE is "B" for the first query and is
					// overwritten with "C" before the second.
					HashMap inHash = new HashMap();
//						3. 신규 업무코드, 신규 수집코드 check
					inHash.put("ID_TYPE", "B");
					StringBuffer content = new StringBuffer();
					List newBizInfo = findNewBizOrCollectInfo(inHash);
					// With two new biz rows A and B, the text so far is "- New Biz\n 1) A\n 2)
					// B\n".
					if(newBizInfo != null && newBizInfo.size() > 0) {
						content.append("- New Biz\n");
						for (int i = 0; i < newBizInfo.size(); i++) {
							HashMap map = (HashMap)newBizInfo.get(i);
							content.append(" "+(i+1)+") "+StringHelper.evl(map.get("DISPLAY_NAME"), "")+"\n");
						}
					}
					inHash.put("ID_TYPE", "C");
					List newCollectInfo = findNewBizOrCollectInfo(inHash);
					if(newCollectInfo != null && newCollectInfo.size() > 0) {
						// A blank line is added only when both sections are present.
						if(newBizInfo != null && newBizInfo.size() > 0) {
							content.append("\n");
						}
						content.append("- New Collect \n");
						for (int i = 0; i < newCollectInfo.size(); i++) {
							HashMap map = (HashMap)newCollectInfo.get(i);
							// Each collect entry puts its BASE_DIR on an indented second line,
							// e.g. " 1) X\n   [Path=/d]\n".
							content.append(" "+(i+1)+") "+StringHelper.evl(map.get("DISPLAY_NAME"), "")+"\n   [Path="+StringHelper.evl(map.get("BASE_DIR"), "")+"]\n");
						}
					}
					
					// Empty text means both queries found nothing, so no mail is sent and
					// updateNotifyInfo is skipped for this cycle.
					if(content.length() == 0) {
						logger.println(4, "* New biz or collect info are nothing");
						SLEEP_TIME = Integer.parseInt(StringHelper.evl(CodeServiceUtil.findCode("NOTIFY_TO_CM", "SLEEP_TIME"), "600000"));
						logger.println(4, "* Next CM notify later : "+ SLEEP_TIME/1000.0 +" sec");
						Thread.sleep(SLEEP_TIME);
						continue;	
					}
					
					logger.println(4, "* Send email to CM");
//						4. CM 담당자 email 사용자 발송
					List toAddr = new ArrayList();
					String smtpIp =StringHelper.evl( CodeServiceUtil.findCode("NOTIFY_TO_CM", "SMTP_SERVER_IP"), "");
					String fromAddr = StringHelper.evl(CodeServiceUtil.findCode("NOTIFY_TO_CM", "FROM_ADDR"), "");
					String fromName =StringHelper.evl( CodeServiceUtil.findCode("NOTIFY_TO_CM", "FROM_NAME"), "");
					String subject = CodeServiceUtil.findCode("NOTIFY_TO_CM", "SUBJECT");
					
					String tempToAddr = StringHelper.evl(CodeServiceUtil.findCode("NOTIFY_TO_CM", "TO_ADDR"), "");
					
					if(!StringHelper.isNull(tempToAddr)) {
						// TO_ADDR is a ';'-separated list of login ids, and StringTokenizer skips
						// empty pieces, so "ops;;dev" yields two ids. Each trimmed id becomes an
						// address literal on the SMTP server, e.g. "ops@[S]" for SMTP_SERVER_IP S.
						StringTokenizer stToAddr = new StringTokenizer(tempToAddr, ";");
						
						for (int i = 0; stToAddr.hasMoreTokens(); i++) {
							String loginId = stToAddr.nextToken().trim();
							toAddr.add(loginId + "@[" + smtpIp+"]");
						}
					}
					
					// Any blank setting or an empty recipient list throws. The outer catch then
					// stops the thread, not just this cycle.
					if(toAddr == null || toAddr.size() == 0 || 
					   StringHelper.isNull(smtpIp) || 
					   StringHelper.isNull(fromAddr) ||
					   StringHelper.isNull(fromName) ||
					   StringHelper.isNull(subject)) {
						throw new Exception("* NOTIFY TO CM : CANNOT FIND EMAIL SETTINGS");
					}
					
					IMailClient mailClient = CFAppInit.getMailClient();
					// The built text is the mail body, and all recipients share one send.
					mailClient.sendMail(null, toAddr, fromAddr, fromName, subject, content.toString());
			    	
//					5. 발송 성공 시 알림 정보 수정
					updateNotifyInfo();
					logger.println(4, "* Notify to CM complete");
					SLEEP_TIME = Integer.parseInt(StringHelper.evl(CodeServiceUtil.findCode("NOTIFY_TO_CM", "SLEEP_TIME"), "600000"));
					logger.println(4, "* Next CM notify later : "+ SLEEP_TIME/1000.0 +" sec");
					Thread.sleep(SLEEP_TIME);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	    /**
	     * Runs the named query with inHash, whose ID_TYPE selects the kind of entry. It returns
	     * the rows as a list of HashMaps read by DISPLAY_NAME and BASE_DIR, and always releases
	     * the DAO.
	     */
	    private List findNewBizOrCollectInfo(HashMap inHash) throws Exception {
	        CFCommonDAO commonDAO = null;
	        try {
	            commonDAO = new CFCommonDAO();
	            String key = "com.ellenix.cfclient.NotifyToCMBatch.NotifyBatch.findNewBizOrCollectInfo";
	            return DBHelper.cacheResultSet2List(commonDAO.executeQuery(key, inHash));
	        } catch (Exception e) {
	            e.printStackTrace();
	            throw e;
	        } finally {
	            DBHelper.release(commonDAO);
	        }
	    }
	    
	    /**
	     * Runs a parameterless update and returns its result, which run ignores.
	     */
	    private int insertNotifyInfo() throws Exception {
	        CFCommonDAO commonDAO = null;
	        try {
	            commonDAO = new CFCommonDAO();
	            
	            String key = "com.ellenix.cfclient.NotifyToCMBatch.NotifyBatch.insertNotifyInfo";
	            return commonDAO.executeUpdate(key, new Object[0]);
	        } catch (Exception e) {
	            e.printStackTrace();
	            throw e;
	        } finally {
	            DBHelper.release(commonDAO);
	        }
	    }
	    
	    /**
	     * Runs a parameterless update after a successful send; any failure is printed and rethrown
	     * to run.
	     */
	    private void updateNotifyInfo() throws Exception {
	        CFCommonDAO commonDAO = null;
	        try {
	            commonDAO = new CFCommonDAO();
	            
	            String key = "com.ellenix.cfclient.NotifyToCMBatch.NotifyBatch.updateNotifyInfo";
	            commonDAO.executeUpdate(key, new Object[0]);
	        } catch (Exception e) {
	            e.printStackTrace();
	            throw e;
	        } finally {
	            DBHelper.release(commonDAO);
	        }
	    }
	}
}
