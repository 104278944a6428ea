/*
 * Deploys each resource of a deployment to a mainframe by uploading a JCL job over FTP and then
 * polling the JES spool output for its compile result. executeHook queries the resources, fills
 * each usable row with the deployment context, and passes that same map to submit. submit fills a
 * JCL template, uploads it and reads the JES job id from the FTP reply. executeHook then calls
 * getJobResult repeatedly; each call downloads the spool once, counts the read in SPOOL_CNT,
 * parses the job headers and return codes, and resubmits a failed compile while RETRY_CNT allows.
 * Every state value moves between these methods through that one per-resource map, and each
 * finished resource gets a history row, a build log and a share of the overall RESULT.
 */
package com.ellenix.cfclient.build.adaptor;

import com.ellenix.cf.daemon.cmd.BaseCommand;
import com.ellenix.cf.rt.build.BuildDAO;
import com.ellenix.cf.rt.build.BuildManager;
import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.deploy.IDeployHook;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.rt.file.FileModel;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.rt.resources.SynchronizeManager;
import com.ellenix.cf.util.CFOptionHelper;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.JobNameHelper;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.express.server.util.CodeServiceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.property.PropertyService;
import jspeed.base.query.QueryService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class MainFrameDeploy implements IDeployHook {

    /**
     * The numbers passed to println (1, 4, 128) are the log levels used throughout this class;
     * every message goes to the "cf.deploy.log" logger.
     */
    private Logger logger = LogService.getInstance().getLogger("cf.deploy.log");

    /*
     * 스풀 읽기 최대 시도 횟수와 컴파일 실패 시 최대 재시도 횟수
     */
    private static final int MAX_SPOOL_CNT = 20;
    /**
     * After a submission, getJobResult sleeps only while the incremented read count is below 20.
     * That allows at most 19 waits of 3000 ms (57 seconds) before the job is failed. A failing
     * compile is resubmitted while RETRY_CNT is below 2, so it runs at most three times: the first
     * submit plus two retries.
     */
    private static final int MAX_RETRY_CNT = 2;
    /** Wait before the next spool read while the job has no output yet. */
    private static final long SPOOL_WAIT_MS = 3000;

	/**
	 * Runs every resource of one deployment in order and returns a map holding only RESULT. RESULT
	 * stays absent if no usable resource produced a result. DEPLOY_ID, INST_ID and USER_ID must be
	 * non-empty, or the method throws before any query is made.
	 */
	@Override
	public HashMap executeHook(CommonDAO commonDAO, HashMap inHash) throws Exception {
		HashMap outHash = new HashMap();
		CacheResultSet crset = null;
		List mappedResIdList = new ArrayList();

		String targetIp = (String) inHash.get("TARGET_IP");

		// evl turns a missing value into an empty string, so the isNull checks below reject both
		// absent and empty ids.
		String deployId = StringHelper.evl(inHash.get("DEPLOY_ID"), "");
		String instId = StringHelper.evl(inHash.get("INST_ID"), "");
		String userId = StringHelper.evl(inHash.get("USER_ID"), "");

		if(StringHelper.isNull(deployId)) {
			throw new Exception("Can't find Deploy ID");
		}

		if(StringHelper.isNull(instId)) {
			throw new Exception("Can't find Instance ID");
		}

		if(StringHelper.isNull(userId)) {
			throw new Exception("Can't find User ID");
		}

		String startDt = StringHelper.evl(inHash.get("START_DT"), "");

		// Used only to save the build log of each finished resource.
		BuildManager buildMgr = new BuildManager();
		try {
			// A caller may pass no DAO; a new BuildDAO is then used for the query, the history
			// inserts and the build log.
			if (commonDAO == null) {
				commonDAO = new BuildDAO();
			}

			// The same key selects the SQL text and identifies the query, and inHash supplies its
			// parameters.
			String queryKey = "com.ellenix.cfclient.build.adaptor.MainFrameDeploy.findResource";
			String sql = QueryService.getInstance().getSQL(queryKey);
			crset = commonDAO.executeQuery(queryKey, sql, inHash);

			List dataList = null;
			// Converting only a non-null result set and then defaulting to an empty list means the
			// loop simply runs zero times when nothing is found.
			if (crset != null) {
				dataList = DBHelper.cacheResultSet2List(crset);
			}
			if (dataList == null) {
				dataList = new ArrayList();
			}

			// index counts only rows that have both a name and a build option. Example: rows A
			// (complete), B (no option), C (complete) give A BUILD_ID 1 and C BUILD_ID 2, and B is
			// only logged.
			int index = 0;
			for(int i = 0; i < dataList.size(); i++) {
				HashMap buildMap = (HashMap) dataList.get(i);

				String resName = StringHelper.evl(buildMap.get("RES_NAME"), "");
				String buildOption = StringHelper.evl(buildMap.get("BUILD_OPTION"), "");

				if(!"".equals(resName) && !"".equals(buildOption)) {
					index++;
					// The row map becomes the job map for this resource. It carries the deployment
					// context into submit and getJobResult, and it holds the counters they
					// exchange.
					buildMap.put("DEPLOY_ID", deployId);
					buildMap.put("INST_ID", inHash.get("INST_ID"));
					buildMap.put("START_DT", startDt);
					buildMap.put("USER_ID", inHash.get("USER_ID"));
					buildMap.put("IS_BEFORE", StringHelper.evl(inHash.get("IS_BEFORE"),""));
					buildMap.put("PAR_BUILD_ID", StringHelper.evl(inHash.get("BUILD_ID"), ""));
					// BUILD_ID and BUILD_CALL_SEQ get the same value; submit later copies
					// BUILD_CALL_SEQ into BUILD_ID again.
					buildMap.put("BUILD_ID", String.valueOf(index));
					buildMap.put("BUILD_CALL_SEQ", String.valueOf(index));
					buildMap.put("DEPLOY_START_DT", startDt);

					try {
						//--------------------------------------------------------------------------------------------
						//  JCL 제출 후 결과 조회 (SUBMIT-GET)
						//--------------------------------------------------------------------------------------------
						HashMap jobHash = buildMap;
						try {
							// submit returns the same map it received, with JOBNAME, JOBID,
							// BUILD_START_DT and EXEC_CMD_KEY added to it.
							jobHash = submit(commonDAO, buildMap, false);
						}
						catch(Exception e) {
							// A failed submit is recorded below as this resource's result.
							e.printStackTrace();
							// A non-null RESULT makes the first loop pass mark the job finished
							// without reading the spool. The failure is then written to history,
							// using the BUILD_RESULT_CONSOLE that submit set before rethrowing.
							buildMap.put("RESULT", "F");
						}

			            //------------------------------------------------------------------------
						// 리소스 컴파일 히스토리를 삽입한다.
			            //------------------------------------------------------------------------
						String copyHistoryQueryKey = "cf.deploy.DeployResHistoryDAO.insert";

				        // Each pass either performs one spool read through getJobResult or
				        // finishes the resource; getJobResult's sleep paces the passes while
				        // output is missing.
				        while(true) {
			                // Missing counters are stored as zero so that getJobResult always
			                // finds an Integer under both keys.
			                Integer spoolCnt = (jobHash.get("SPOOL_CNT") != null ? (Integer)jobHash.get("SPOOL_CNT") : new Integer(0));
			                Integer retryCnt = (jobHash.get("RETRY_CNT") != null ? (Integer)jobHash.get("RETRY_CNT") : new Integer(0));

			                jobHash.put("SPOOL_CNT", spoolCnt);
			                jobHash.put("RETRY_CNT", retryCnt);

			                try {
								// A null RESULT means the outcome is still open. getJobResult may
								// decide it, advance SPOOL_CNT, or resubmit and reset the
								// counters.
								if(jobHash.get("RESULT") == null) {
									jobHash = getJobResult(jobHash);
								}
								else {
									jobHash.put("IS_FINISHED", "Y");
								}

				                spoolCnt = (jobHash.get("SPOOL_CNT") != null ? (Integer)jobHash.get("SPOOL_CNT") : new Integer(0));
				                retryCnt = (jobHash.get("RETRY_CNT") != null ? (Integer)jobHash.get("RETRY_CNT") : new Integer(0));

				                // Stops on a finished job, after 20 spool reads, or when RETRY_CNT
				                // passes 2. getJobResult sets RESULT before the first two
				                // conditions can be met through it.
				                if("Y".equals(StringHelper.evl(jobHash.get("IS_FINISHED"),"")) || spoolCnt >= MAX_SPOOL_CNT || retryCnt > MAX_RETRY_CNT) {
					                // A new one-element list is built for each resource, so the
					                // build log maps only this resource's id.
					                mappedResIdList = new ArrayList();
					                mappedResIdList.add(StringHelper.evl(jobHash.get("RES_ID"),""));
					                jobHash.put("MAPPED_RES_ID_LIST", mappedResIdList);

					                // For the build log, START_DT is replaced by the build's own
					                // start time; the history row below still uses the deployment
					                // start in startDt.
					                jobHash.put("START_DT", StringHelper.evl(jobHash.get("BUILD_START_DT"),""));
					                jobHash.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));

					                // The overall result takes the first non-empty resource result
					                // and then changes only from S to F. Example: S, F, S gives S,
					                // then F, then F stays.
					                if(outHash.get("RESULT") == null && !"".equals(StringHelper.evl(jobHash.get("RESULT"), ""))) {
					                	outHash.put("RESULT", StringHelper.evl(jobHash.get("RESULT"), ""));
					                }
					                else if("S".equals(StringHelper.evl(outHash.get("RESULT"), "")) && "F".equals(StringHelper.evl(jobHash.get("RESULT"), ""))) {
					                	outHash.put("RESULT", "F");
					                }

									// Commits after each resource, so earlier history rows survive
									// even if a later resource fails.
									try {
										HashMap deployHashMap = new HashMap();
										deployHashMap.put("DEPLOY_ID", deployId);
										deployHashMap.put("RES_ID", StringHelper.evl(jobHash.get("RES_ID"), ""));
										deployHashMap.put("TARGET_IP", targetIp);
										deployHashMap.put("TARGET_PATH", StringHelper.evl(jobHash.get("TARGET_PATH"), ""));
										deployHashMap.put("VERSION_ID", StringHelper.evl(jobHash.get("VERSION_ID"), ""));
										deployHashMap.put("DEV_VERSION_ID", StringHelper.evl(jobHash.get("DEV_VERSION_ID"), ""));
										deployHashMap.put("START_DT", startDt);
										deployHashMap.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
										deployHashMap.put("RESULT", StringHelper.evl(jobHash.get("RESULT"), ""));

						                // Only failures carry the console text as RESULT_MESSAGE;
						                // successes store an empty message.
						                if("F".equals(StringHelper.evl(jobHash.get("RESULT"), ""))) {
											deployHashMap.put("RESULT_MESSAGE", StringHelper.evl(jobHash.get("BUILD_RESULT_CONSOLE"), ""));
						                }
						                else {
											deployHashMap.put("RESULT_MESSAGE", "");
						                }

										commonDAO.executeUpdate(copyHistoryQueryKey, deployHashMap);
										commonDAO.commit();
									}
									catch (Exception e) {
										// If the normal insert fails, a second row records F with
										// that exception's message. A failure of this second
										// insert is dropped, so one resource's history never stops
										// the loop.
										try {
											e.printStackTrace();

											HashMap deployHashMap = new HashMap();
											deployHashMap.put("DEPLOY_ID", deployId);
											deployHashMap.put("RES_ID", StringHelper.evl(jobHash.get("RES_ID"), ""));
											deployHashMap.put("TARGET_IP", targetIp);
											deployHashMap.put("TARGET_PATH", StringHelper.evl(jobHash.get("TARGET_PATH"), ""));
											deployHashMap.put("VERSION_ID", StringHelper.evl(jobHash.get("VERSION_ID"), ""));
											deployHashMap.put("DEV_VERSION_ID", StringHelper.evl(jobHash.get("DEV_VERSION_ID"), ""));
											deployHashMap.put("START_DT", startDt);
											deployHashMap.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
											deployHashMap.put("RESULT", "F");
											deployHashMap.put("RESULT_MESSAGE", e.getMessage());

											commonDAO.executeUpdate(copyHistoryQueryKey, deployHashMap);
											commonDAO.commit();
										}
										catch (Exception ee) {}
									}

					                // The saved log includes BUILD_LOG_LOC when getJobResult wrote
					                // a result file.
					                buildMgr.saveBuildLog(commonDAO, jobHash);
					                logger.println(128, "Job Result\n"+StringHelper.evl(jobHash.get("BUILD_RESULT_CONSOLE"),""));
					                // Removes the console text after it has been logged and saved.
					                jobHash.remove("BUILD_RESULT_CONSOLE");
				                	break;
				                }
			                }
			                catch(Exception e) {
								throw e;
			                }
				        } // end of while
			        }
			        catch(Exception e) {
				        e.printStackTrace();
				        buildMap.put("RESULT", "F");
				        outHash.put("RESULT", "F");
			        }
				}
				else {
					logger.println(1, "Resource name or build option is empty : RES_ID = "+buildMap.get("RES_ID"));
				}
			}
		}
	    catch(Exception e) {
	    	// Failures outside the per-resource handling, such as in the query, reach the caller
	    	// after being printed.
	    	e.printStackTrace();
	    	throw e;
	    }
	    finally {
	    	//------------------------------------------------------------------
			//  FTP LOGOUT 처리
			//------------------------------------------------------------------
	    	ConnectorFactory.getInstance().allConnectorClose(inHash);

	    	// Releases the result set of the resource query.
	    	DBHelper.release(crset);
	    }

		return outHash;
	}

    /**
     * JCL을 FTP로 올려 JOB을 submit 한다.
     *
     * @param commonDAO
     * @param inHash
     *    TARGET_IP    : FTP 접속 ip
     *    TARGET_PORT  : FTP 접속 port
     *    FTP_ID       : FTP 접속 ID
     *    FTP_PASSWORD : FTP 접속 비밀번호
     *    TARGET_PATH  : 대상 경로
     *    RES_NAME     : 대상 리소스명
     *    BUILD_OPTION : 대상 리소스에 대한 빌드 옵션
     * @return JOBNAME, JOBID 등이 설정된 inHash
     * @throws Exception
     */
    private HashMap submit(CommonDAO commonDAO, HashMap inHash, boolean isRetry) throws Exception {
        // Builds the job from the row map, uploads it through FileTransfer.createFile, and reads
        // the job id from the transfer reply. Every exception records its message as
        // BUILD_RESULT_CONSOLE and is rethrown. The returned map is inHash itself, so executeHook
        // and getJobResult keep working on the same object.
        logger.println(4, "MainFrameDeploy:submit() Started!! ");

        HashMap buildLog = null;
        try {
            //------------------------------------------------------------
            // 1.1. 입력 값 check
            //------------------------------------------------------------
            validationCheck(inHash);

        	String resId        = StringHelper.evl(inHash.get("RES_ID"), "");
        	String resName      = StringHelper.evl(inHash.get("RES_NAME"), "");
	        String buildOption  = StringHelper.evl(inHash.get("BUILD_OPTION"), "");
	        String batchYN      = StringHelper.evl(inHash.get("BATCH_YN"), "");

	        // An ONLINE build of a batch resource becomes ONLINE_BATCH. This changes both the
	        // procedure lookup key and the option accepted below.
	        if("ONLINE".equals(buildOption) && "Y".equals(batchYN)) {
	        	buildOption = "ONLINE_BATCH";
	        }

            //------------------------------------------------------------
            // (1) 작업아이디 생성
            //------------------------------------------------------------
            HashMap jobNameInHash = new HashMap(); // ID를 가지고 JOB NAME을 생성한다.
            // The job name uses the FTP id as its prefix and no unique suffix. It is right-padded
            // with spaces to 8 characters, and the padded form is used as the upload file name and
            // in the template.
            jobNameInHash.put("PREFIX", StringHelper.evl(inHash.get("FTP_ID"), ""));
            jobNameInHash.put("SUFFIX", ""); // 고유번호를 붙이지 않는다.
            String jobName = JobNameHelper.getJobName(jobNameInHash);
			jobName = StringHelper.rpad(jobName, 8, ' ');

			// JCL 설정값
			String useDb2YN = ("D".equals(StringHelper.evl(inHash.get("USE_DB_TYPE"), "")) ? "Y" : "N");
			String dayModuleYN = ("Y".equals(StringHelper.evl(inHash.get("DAY_MODULE_YN"), "")) ? "Y" : "N");

            String jclName = null;
            //------------------------------------------------------------
            // (2) JCL 프로시저명 조회
            //------------------------------------------------------------
            if("COPYBOOK".equals(buildOption) || "JCL".equals(buildOption)) {
            	// COPYBOOK and JCL look up the procedure by the option alone. Other options add
            	// both flags to the key: for example, BATCH with DB2 and no day module looks up
            	// "BATCH;DB2_Y;DAY_N".
            	jclName = StringHelper.evl(CodeServiceUtil.findCode("MF_DEPLOY_PROC", buildOption), "");
            }
            else {
	            jclName = StringHelper.evl(CodeServiceUtil.findCode("MF_DEPLOY_PROC", buildOption
	            		+";DB2_"+useDb2YN
	            		+";DAY_"+dayModuleYN
	            ), "");
            }

            //------------------------------------------------------------
            // jcl 파일 읽기
            //------------------------------------------------------------
            String jclTpl = new String(
            	FileManager.viewFile(PropertyService.getInstance().getProperty("cf.path.info", "BLD_TPL_ROOT")+"/"+jclName+".tpl")
            	, "euc-kr"
            );

            //------------------------------------------------------------
            // JOB 수행시키기
            //------------------------------------------------------------
            String execCmd = null;
            // Only these five options are accepted; any other option throws, and the catch at the
            // end records the message.
            if("ONLINE".equals(buildOption) || "ONLINE_BATCH".equals(buildOption) || "BATCH".equals(buildOption) || "COPYBOOK".equals(buildOption) || "JCL".equals(buildOption)) {
            	// The command text is not sent anywhere. It is logged and hashed into
            	// EXEC_CMD_KEY.
            	execCmd = "PROC="+jclName+" MBR="+resName;
            }
            else {
            	logger.println(4, "Compile option is not defined : "+resName);
            	throw new Exception("Compile option is not defined : "+resName);
            }

			// The job and resource names are quoted, so a "$" or "\" in them is kept as literal
			// text.
			jclTpl = jclTpl.replaceAll("\\@JOBNAME", Matcher.quoteReplacement(jobName));
			jclTpl = jclTpl.replaceAll("\\@RESNAME", Matcher.quoteReplacement(resName));

            // Only JOBNAME, BUILD_START_DT and EXEC_CMD_KEY leave this map, because they are
            // copied into inHash below.
            HashMap submitHash = new HashMap();

            // 작업 수행 관련 정보 설정
            submitHash.put("TARGET_IP", inHash.get("TARGET_IP"));
            submitHash.put("TARGET_PORT", inHash.get("TARGET_PORT"));
            submitHash.put("FTP_ID", inHash.get("FTP_ID"));
            submitHash.put("FTP_PASSWORD", inHash.get("FTP_PASSWORD"));
            submitHash.put("TARGET_PATH", inHash.get("TARGET_PATH"));

            //배포 정보를 설정
            submitHash.put("DEPLOY_ID", inHash.get("DEPLOY_ID"));
            submitHash.put("START_DT", inHash.get("START_DT"));
            submitHash.put("USER_ID", inHash.get("USER_ID"));
            submitHash.put("CONNECT_TYPE", inHash.get("CONNECT_TYPE"));
            submitHash.put("INST_ID", inHash.get("INST_ID"));
            submitHash.put("SYS_TYPE", StringHelper.evl(inHash.get("SYS_TYPE"),""));

            //리소스 정보를 설정
            submitHash.put("RES_ID", resId);
            submitHash.put("VERSION_ID", StringHelper.evl(inHash.get("VERSION_ID"),""));
            submitHash.put("DEV_VERSION_ID", StringHelper.evl(inHash.get("DEV_VERSION_ID"),""));
            submitHash.put("BUILD_CALL_SEQ", StringHelper.evl(inHash.get("BUILD_CALL_SEQ"), ""));

            submitHash.put("IS_BEFORE", inHash.get("IS_BEFORE"));

            //작업 정보 설정
            submitHash.put("JOBNAME"   , jobName.trim());
            submitHash.put("DEPLOY_START_DT", StringHelper.evl(inHash.get("DEPLOY_START_DT"),""));
            // An existing BUILD_START_DT is kept. A retry, which passes the same map again,
            // therefore keeps the first submission's start time.
            submitHash.put("BUILD_START_DT", StringHelper.evl(inHash.get("BUILD_START_DT"), DateHelper.currentTime("yyyyMMddHHmmss")));
            submitHash.put("BUILD_ID", StringHelper.evl(inHash.get("BUILD_CALL_SEQ"), ""));
            submitHash.put("PAR_BUILD_ID", StringHelper.evl(inHash.get("PAR_BUILD_ID"), ""));
            submitHash.put("EXEC_CMD", execCmd);
            submitHash.put("EXEC_CMD_KEY", (new SynchronizeManager()).getChecksumValue(execCmd.getBytes()));

            inHash.put("JOBNAME", submitHash.get("JOBNAME"));
            inHash.put("BUILD_START_DT", submitHash.get("BUILD_START_DT"));
            inHash.put("EXEC_CMD_KEY", submitHash.get("EXEC_CMD_KEY"));

            logger.println(4, "Will Be Put JCL (JOBNAME="+jobName.trim()+") : "+submitHash.get("EXEC_CMD"));

            //-------------------------------------------------------------------------------------
            // FTP Put
            //-------------------------------------------------------------------------------------
            inHash.put("TARGET_FILE", jobName);
            inHash.put("FILE_SOURCE", jclTpl.getBytes());

            BaseCommand cmd = FileTransfer.getInstance().createFile(inHash, inHash);

			//---------------------------------------------------------------------------------
			// FTP SUBMIT 결과 파일 읽기
			//---------------------------------------------------------------------------------
			String replyString = cmd.getMessage();
			logger.println(4, "Reploy String = ["+replyString+"]");

			// 250-It is known to JES as XXXX  : JOB Submit이 되었다는 메시지
			// 250 Transfer completed successfully. : JCL Upload가 성공적으로 완료되었다는 메시지
			if((replyString.indexOf("250 Transfer completed successfully") >= 0)
					|| replyString.indexOf("250 Transfer completed (data was truncated)") >= 0) {
				//서버에서 결과를 읽음

				ByteArrayInputStream byteIn = null;
				InputStreamReader sr = null;
				BufferedReader br = null;
				try {
					String replyLine = null;
					// The reply text is read line by line so that the job id line can be found
					// among the reply lines.
					byteIn = new ByteArrayInputStream(replyString.getBytes());

					sr = new InputStreamReader(byteIn);
					br = new BufferedReader(sr);

					while ((replyLine = br.readLine()) != null) {
	                    //-------------------------------------------------------------------------------------------
	                    // 한글처리
	                    //-------------------------------------------------------------------------------------------
	                    replyLine = new String(replyLine.getBytes(CFOptionHelper.getEncoding()));
	                    // Only the first line containing the JES notice is used. If no line
	                    // contains it, JOBID stays unset, and getJobResult then fails the job at
	                    // once.
	                    if (replyLine == null || replyLine.indexOf("250-It is known to JES as") < 0) {
	                    	continue;
	                    }
	                    //-------------------------------------------------------------------------------------------
						// JOB은 성공적으로 Upload되면 JOB ID를 전송하고, 특수문자 처리가 필요 없다.
						//
						// ex) 250-It is known to JES as JOB00106
						//-------------------------------------------------------------------------------------------

						String jobId = replyLine.substring("250-It is known to JES as".length()).trim();
						logger.println(4, "JOBID = " + jobId);
						inHash.put("JOBID", jobId);
						break;
					}
				}
				catch(Exception e) {
					e.printStackTrace();

					// The outer catch below replaces this console text with the rethrown
					// exception's message.
					inHash.put("BUILD_RESULT_CONSOLE", "JCL submit is success, but fail to get return message :"+e.getMessage());
					throw new Exception("JCL submit is success, but : "+e.getMessage());
				}
				finally {
					if(br != null) try { br.close() ; } catch(Exception e) {}
					if(sr != null) try { sr.close() ; } catch(Exception e) {}
					if(byteIn != null) try { byteIn.close() ; } catch(Exception e) {}
				}
			}
			else {
            	//--------------------------------------------------------------------------------------------
            	// JCL 올리다가 문제 있는 경우
            	// deploy 실패
            	//--------------------------------------------------------------------------------------------
				throw new Exception("Fail to submit JCL ["+inHash.get("TARGET_IP")+"]\n"
						+replyString
				);
			}
		}
	    catch(Exception e) {
	    	logger.println(1, "DEPLOY FAIL BY FOLLOWING CAUSE : "+e.getMessage());
	    	inHash.put("BUILD_RESULT_CONSOLE", e.getMessage());
	    	throw e;
	    }

        return inHash;
    }

    /**
     * Requires the IP, FTP id and password; the port is only logged. The casts mean that a
     * non-String value in any of these keys throws ClassCastException.
     */
    private void validationCheck(HashMap inHash) throws Exception {

    	String ftpIp       = (String)inHash.get("TARGET_IP");
    	String ftpPort     = (String)inHash.get("TARGET_PORT");
    	String ftpId       = (String)inHash.get("FTP_ID");
    	String ftpPassword = (String)inHash.get("FTP_PASSWORD");

        ValidationHelper.validNull(ftpIp, "FTP server ip is empty");
        ValidationHelper.validNull(ftpId, "FTP server connection id is empty");
        ValidationHelper.validNull(ftpPassword,"FTP server connection password is empty");

        logger.println(4, "Remote FTP IP/Port\t= ["+ftpIp+"]/["+ftpPort+"]");
        logger.println(4, "Remote FTP Id\t\t= ["+ftpId+"]");
        // The password value itself is never written to the log.
        logger.println(4, "Remote FTP PWD\t\t= [****]");
    }

    /**
     * submit 된 JOB의 스풀 결과를 조회하여 컴파일 결과를 설정한다.
     *
     * @param jobHash submit 결과 정보
     * @return 조회 결과가 설정된 jobHash
     * @throws Exception
     */
    private HashMap getJobResult(HashMap jobHash) throws Exception
    {
        // Performs one spool read per call and leaves the map in one of four states. Finished with
        // RESULT set; RESULT still null after a wait, so executeHook calls again; resubmitted with
        // counters reset; or failed with RESULT F. Any exception escaping the inner handling is
        // rethrown, and executeHook then marks the resource F.
        logger.println(4, "MainFrameDeploy:getJobResult() Started!! ");

        try {
	        String jobId   = StringHelper.evl(jobHash.get("JOBID"),"");
	        String jobName = StringHelper.evl(jobHash.get("JOBNAME"),"");

	        //-----------------------------------------------------------------------------------------------
	        //  JOB이 정상적으로 생성되지 않았다면... 바로 에러 처리한다.
	        //-----------------------------------------------------------------------------------------------
	        if("".equals(jobId) || "*UNKNOWN".equals(jobId) || "".equals(jobName)) {
	        	logger.println(4, "JOBID or JOBNAME is wrong\n"+jobHash);
	        	String buildResultConsole = "";

	        	//--------------------------------------------------------------------
	    		// 빌드 1건에 대한 빌드결과 메시지를 설정한다.
	    		//--------------------------------------------------------------------
	    		buildResultConsole += "JOBID or JOBNAME is wrong"+"\n";
	        	// The error line is placed after the header block. "Deploy Result" shows the
	        	// cf.success.type property, with "F" passed as its default.
	        	buildResultConsole = new StringBuilder(
	    			  "----------------------------------------------------------------------\n")
	    			.append(" JOBNAME : ").append(jobName).append("\n")
	    			.append(" JOBID : ").append(jobId).append("\n")
	    			.append(" Deploy Result : ")
	    			.append(StringHelper.evl(PropertyService.getInstance().getProperty("cf.success.type", "F"), ""))
	    			.append("\n")
	    			.append("----------------------------------------------------------------------\n")
	    			.append(buildResultConsole)
	    			.toString();

	        	jobHash.put("RESULT", "F");
	        	jobHash.put("BUILD_RESULT_CONSOLE", buildResultConsole);
	        	jobHash.put("IS_FINISHED", "Y");

	            return jobHash; // 여기서 빠져나간다..
	    	}

	        Integer spoolCnt = (jobHash.get("SPOOL_CNT") != null ? (Integer)jobHash.get("SPOOL_CNT") : new Integer(0));
	        Integer retryCnt = (jobHash.get("RETRY_CNT") != null ? (Integer)jobHash.get("RETRY_CNT") : new Integer(0));

	        // The counter includes this read. The 20th call therefore reaches the limit without
	        // waiting.
	        spoolCnt = new Integer(spoolCnt.intValue()+1);
	        jobHash.put("SPOOL_CNT", spoolCnt);

	        logger.println(128, "SPOOL_CNT = "+spoolCnt);
	        logger.println(128, "RETRY_CNT = "+retryCnt);

        	logger.println(4, "Get Compile Result");
            //------------------------------------------------------------
            // FTP Download 처리
            //------------------------------------------------------------
            jobHash.put("TARGET_FILE", jobId);
			BaseCommand resultCmd = FileTransfer.getInstance().getFileResultCommand(jobHash, jobHash);

			String replyString = resultCmd.getMessage();
			logger.println(4, "Reploy String = ["+replyString+"]");

			// 250 Transfer completed successfully. : 결과 다운로드가 성공적으로 완료되었다는 메시지
			if((replyString.indexOf("250 Transfer completed successfully") >= 0)
					|| replyString.indexOf("250 Transfer completed (data was truncated)") >= 0) {
				// A completed download means the job has output to parse; the parsing below
				// decides success or failure.
				jobHash.put("IS_FINISHED", "Y");
			}
			else {
				//아직 작업이 수행이 되지 않은 경우
				if(replyString.indexOf("550 No spool files available for") >= 0 || replyString.indexOf("550 JES cannot find output for") >= 0) {
					//아직 결과가 없으므로 다음 조회 때 다시 확인한다.
					if(spoolCnt < MAX_SPOOL_CNT) {
						Thread.sleep(SPOOL_WAIT_MS);
						return jobHash;
					}
				}
				else {
					//더 이상 조회하지 않도록 spoolCnt를 최대로 한다.
					spoolCnt = new Integer(MAX_SPOOL_CNT);
				}
			}

			// Reached either when the read limit is used up or when an unexpected reply arrives.
			if(!"Y".equals(StringHelper.evl(jobHash.get("IS_FINISHED"),""))
					&& (spoolCnt >= MAX_SPOOL_CNT)
			) {
				logger.println(1, "Fail to get compile result ["+jobHash.get("TARGET_IP")+"]\n"+replyString);

				//--------------------------------------------------------------------
        		// 빌드 1건에 대한 빌드결과 메시지를 설정한다.
        		//--------------------------------------------------------------------
				String buildResultConsole = new StringBuilder(
        			  "----------------------------------------------------------------------\n")
        			.append(" JOBNAME : ").append(jobName).append("\n")
        			.append(" JOBID : ").append(jobId).append("\n")
        			.append(" Deploy Result : ")
        			.append(StringHelper.evl(PropertyService.getInstance().getProperty("cf.success.type", "F"), ""))
        			.append("\n")
        			.append("----------------------------------------------------------------------\n")
        			.append(replyString)
        			.toString();

	            jobHash.put("RESULT", "F");
	            jobHash.put("BUILD_RESULT_CONSOLE", buildResultConsole);
			}
			else {
				// The downloaded spool arrives in memory as the file model's bytes.
				FileModel fileModel = (FileModel)resultCmd.getResultData();

				byte[] byteTmpBuildLog  = fileModel.getFileSource();

				ByteArrayInputStream byteIn = null;
				InputStreamReader sr = null;
				BufferedReader br = null;
				try {
					String replyLine = null;
					byteIn = new ByteArrayInputStream(byteTmpBuildLog);

					sr = new InputStreamReader(byteIn);
					br = new BufferedReader(sr);

					// Scanning works in stages: skip lines until the start header, watch step
					// lines until the end header or a failing return code, then handle the outcome
					// once.
					boolean startFlag = false;

                    boolean finishFlag = false;
                    boolean isSuccess = true;

					while ((replyLine = br.readLine()) != null) {
	                    //--------------------------------------------------------------------------
	                    // 한글처리
	                    //--------------------------------------------------------------------------
	                    replyLine = new String(replyLine.getBytes(CFOptionHelper.getEncoding()));

                        //--------------------------------------------------------------------------
                        // (1) JOB 시작 header를 찾을때까지 skip
                        //--------------------------------------------------------------------------
                        if(startFlag == false) {
                            //출력파일 시작위치 찾기
                            if(replyLine == null ||
                            		(replyLine.indexOf(jobId) >= 0
                            		&& replyLine.indexOf(" -JOBNAME ") > replyLine.indexOf(jobId)
                            		&& replyLine.indexOf(" RC ") > replyLine.indexOf(" -JOBNAME "))
                            ) {
                                // The start header is a line where the job id is followed by "
                                // -JOBNAME " and then " RC ", in that order.
                                startFlag = true;
                            }
                            continue;
                        }

                        //--------------------------------------------------------------------------
                        // (2) JOB 종료 header를 찾는다.
                        //     JOB종료를 했다면 RETURN CODE와 MESSAGE를 parsing한다.
                        //--------------------------------------------------------------------------
                        if (finishFlag == false) {
                            if(replyLine == null ||
                            		(replyLine.indexOf(jobId) >= 0
                            		&& replyLine.indexOf(new StringBuilder(" ").append(jobName).append(" ").toString()) > replyLine.indexOf(jobId)
                            		&& replyLine.indexOf(" ENDED ") > replyLine.indexOf(new StringBuilder(" ").append(jobName).append(" ").toString()))
                            ) {
                                // The end header has the job id, then the job name between spaces,
                                // then " ENDED ".
                                finishFlag = true;
                            }
                            else {
	                            if(replyLine.indexOf(jobId) >= 0
	            						&& replyLine.indexOf("$HASP375") > replyLine.indexOf(jobId)
	                            		&& replyLine.indexOf(new StringBuilder(" ").append(jobName).append(" ").toString()) > replyLine.indexOf("$HASP375")
                            ) {
	                            	// $HASP375 lines for this job are skipped.
	                            	continue;
	                            }
	                            else {
	                            	// Step lines contain " -" followed by the job name.
	                            	// substring(47, 54) takes the seven characters at indexes 47
	                            	// to 53. A line shorter than 54 characters throws, and the
	                            	// catch below records F with that message.
	                            	if(replyLine.indexOf(jobId) >= 0
		                            		&& replyLine.indexOf(new StringBuilder(" -").append(jobName).append(" ").toString()) >= 0) {

	                            		// RC 값은 출력 라인의 47~54 컬럼에 있다.
	                            		String rc = replyLine.substring(47, 54).trim();
	                            		// Only "00" and "04" count as passing. The first other
	                            		// code, for example "08", fails the job and stops the
	                            		// scan.
	                            		if(!"00".equals(rc) && !"04".equals(rc)) {
	                            			logger.println(4, "JOBID "+jobId+" compile failed, RC = "+rc);
	                            			isSuccess = false;
	                            			finishFlag = true;
	                            		}
	                            		else {
	                            			continue;
	                            		}
	                            	}
	                            	else {
	                            		continue;
	                            	}
	                            }
                            }
                        }

						//--------------------------------------------------------------------------------------
						// JOB 종료가 확인된 경우 결과를 처리한다.
						//--------------------------------------------------------------------------------------
	                    if(finishFlag == true) {
	                    	//컴파일에 성공했거나 재시도 횟수를 모두 소진한 경우
	                    	if(isSuccess || retryCnt >= MAX_RETRY_CNT) {
								String result = (isSuccess ? "S" : "F");

								//--------------------------------------------------------------------
					    		// 빌드 1건에 대한 빌드결과 메시지를 설정한다.
					    		//--------------------------------------------------------------------
								String buildResultConsole = new StringBuilder(
					    			  "----------------------------------------------------------------------\n")
					    			.append(" JOBNAME : ").append(jobName).append("\n")
					    			.append(" JOBID : ").append(jobId).append("\n")
					    			.append(" Deploy Result : ")
					    			.append(StringHelper.evl(PropertyService.getInstance().getProperty("cf.success.type", result), ""))
					    			.append("\n")
					    			.append("----------------------------------------------------------------------\n")
					    			.toString();

								//---------------------------------------------------------------------------
								// 컴파일 결과를 파일로 내려준다.
								//---------------------------------------------------------------------------
					    		String tmpBldLogFilePath = null;

					    		File fTmpLog = null; // 임시 Compile 결과 파일
					    		File fBuildLog = null; // 최종 Compile 결과 파일
					    		FileOutputStream fosLog = null; // 최종 Compile 결과 파일 쓰기용 IO Stream
					    		BufferedOutputStream bosLog = null; // 최종 Compile 결과 파일 쓰기용 Buffered IO Stream
					    		FileInputStream fisLog = null; // 임시 Compile 결과 파일 읽기용 IO Stream
					    		BufferedInputStream bisLog = null; // 임시 Compile 결과 파일 읽기용 Buffered IO Stream

					    		try {
						            //------------------------------------------------------------------------
						            // CF서버에 Compile 로그를 임시로 저장한다.
						            //------------------------------------------------------------------------
						    		tmpBldLogFilePath = PropertyService.getInstance().getProperty("cf.path.info", "BLD_LOG_TMP")+"/"+jobId+".tmp";
						    		FileManager.createFile(byteTmpBuildLog, tmpBldLogFilePath);

									String parBuildId = StringHelper.evl(jobHash.get("PAR_BUILD_ID"), "");
									String buildId = jobHash.get("BUILD_ID").toString();
									String userId = jobHash.get("USER_ID").toString();
									String startDt = (String)jobHash.get("START_DT");

						            //-------------------------------------------
						            // 최종 compile 결과 경로 생성 및 결과 저장
						            //-------------------------------------------
						            String buildResultPath = PathHelper.findBuildResultRoot() + "/"
						                    + DateHelper.currentTime("yyyy") + "/"
						                    + DateHelper.currentTime("yyyyMMdd") + "/"
						                    + userId + "/";
						            FileManager.makeDir(buildResultPath);

						            buildResultPath += startDt+"_"+parBuildId+"_"+buildId+".txt";

						            //------------------------------------------------------------------------
						            // 임시저장된 컴파일 로그를 최종 저장 위치로 옮긴다.
						            //------------------------------------------------------------------------
						            FileManager.createFile(buildResultConsole.getBytes(), buildResultPath);

						            fTmpLog = new File(tmpBldLogFilePath);
						            fisLog = new FileInputStream(fTmpLog);
						            bisLog = new BufferedInputStream(fisLog);

						            fBuildLog = new File(buildResultPath);
				                    fosLog = new FileOutputStream(fBuildLog, true);
				                    bosLog = new BufferedOutputStream(fosLog);

				                    int readSize = 0;
						            byte[] bufLog = new byte[1024]; // 길이가 긴 파일을 읽기위해 1kb씩 읽음

				                    // Copies in 1 KB chunks until read reports no more bytes (-1
				                    // at the end of the file).
				                    do{
				                		readSize = bisLog.read(bufLog);
				                		if(readSize > 0) {
				                			bosLog.write(bufLog, 0, readSize);
				                		}
				                	} while(readSize > 0);

				                    bosLog.flush();

				                    jobHash.put("BUILD_LOG_LOC", buildResultPath);
					    		}
					    		catch(Exception e) {
			                       	e.printStackTrace();
					            	throw e;
					    		}
					    		finally {
					    			// FileIO close
					    			if(bisLog != null) try { bisLog.close(); } catch( Exception e ) {}
					    			if(fisLog != null) try { fisLog.close(); } catch( Exception e ) {}
					    			if(bosLog != null) try { bosLog.close(); } catch( Exception e ) {}
					    			if(fosLog != null) try { fosLog.close(); } catch( Exception e ) {}
					    			// The temporary file is deleted whether or not the copy
					    			// succeeded.
					    			if(tmpBldLogFilePath != null) try {  FileManager.deleteFile(tmpBldLogFilePath); } catch(Exception e) {}
					    		}

					    		// RESULT is set only after the log file has been written. If
					    		// writing fails, the catch below sets F.
					    		jobHash.put("RESULT", result);

								// Leaving the line loop with finishFlag set avoids the "Fail to
								// parse result" error.
								break;
	                    	}
	                    	else {
		                       	logger.println(4, "Deploy failed and retry");

		                       	try {
		                       		// The same map is resubmitted, and a new JOBID replaces the
		                       		// old one. A submit failure is only printed, and the counters
		                       		// are still updated below.
		                       		jobHash = submit(null, jobHash, true);
		                       	}
		                       	catch(Exception e) {
		                       		e.printStackTrace();
		                       	}

		                    	// RETRY_CNT goes up, SPOOL_CNT restarts at 0 for the new job, and
		                    	// IS_FINISHED is removed. RESULT is still null, so executeHook
		                    	// keeps polling.
		                    	retryCnt = new Integer(retryCnt.intValue()+1);

				                jobHash.put("RETRY_CNT", new Integer(retryCnt.intValue()));
		                    	jobHash.put("SPOOL_CNT", new Integer(0));
				                jobHash.remove("IS_FINISHED");

				                break;
	                    	}
	                    }
					} //end of while

                    //--------------------------------------------------------------------------
                    // (3) JOB 종료 header를 찾지 못한 경우
                    //--------------------------------------------------------------------------
					if(!finishFlag) {
						throw new Exception("Fail to parse result");
					}
				}
				catch(Exception e) {
					// Every parsing or file error is reported as F, with the exception message
					// under the header block.
					String buildResultConsole = "";
					buildResultConsole += "\n"+e.getMessage();
		        	buildResultConsole = new StringBuilder(
		    			  "----------------------------------------------------------------------\n")
		    			.append(" JOBNAME : ").append(jobName).append("\n")
		    			.append(" JOBID : ").append(jobId).append("\n")
		    			.append(" Deploy Result : ")
		    			.append(StringHelper.evl(PropertyService.getInstance().getProperty("cf.success.type", "F"), ""))
		    			.append("\n")
		    			.append("----------------------------------------------------------------------\n")
		    			.append(buildResultConsole)
		    			.toString();

		        	jobHash.put("RESULT", "F");
		        	jobHash.put("BUILD_RESULT_CONSOLE", buildResultConsole);

		        	logger.println(1, e.getMessage());
				}
				finally {
					if(br != null) try { br.close() ; } catch(Exception e) {}
					if(sr != null) try { sr.close() ; } catch(Exception e) {}
					if(byteIn != null) try { byteIn.close() ; } catch(Exception e) {}
				}
			}
        }
	    catch(Exception e) {
	    	// Exceptions outside the inner handling, such as a failed download, go back to
	    	// executeHook, which marks the resource F.
	    	e.printStackTrace();
	        logger.println(1, e.getMessage());
	    	throw e;
	    }

        return jobHash;
    }

    /**
     * JES 스풀에 남은 JOB 결과를 삭제한다.
     *
     * @param jobHash JOBID, JOBNAME 정보
     * @throws Exception
     */
    private void deleteJob(HashMap jobHash) throws Exception
    {
        // Removes the job's spool output through FileTransfer.deleteFile, using the job id as the
        // target file. It does nothing when the id or name is empty, and it logs failures instead
        // of throwing them.
        logger.println(4, "MainFrameDeploy:deleteJob() Started!! ");

        String jobId = StringHelper.evl(jobHash.get("JOBID"),"");
        String jobName = StringHelper.evl(jobHash.get("JOBNAME"),"");

        //-----------------------------------------------------------------------------------------------
        //  JOB이 정상적으로 생성되지 않았다면... 삭제할 필요 없다...
        //-----------------------------------------------------------------------------------------------
        if("".equals(jobId) || "".equals(jobName)) {
        	logger.println(4, "JOBID or JOBNAME is empty\n"+jobHash);
        	return;
    	}

        try {
			logger.println(4, "Delete Compile Result : JOBID = "+jobId);

			jobHash.put("TARGET_FILE", jobId);
			FileTransfer.getInstance().deleteFile(jobHash, jobHash);
	    }
	    catch(Exception e) {
	    	e.printStackTrace();
	        logger.println(1, "Fail to delete JOB result [JOBID = "+jobId+"] : "+e.getMessage());
	    }
    }

	/**
	 * Accepts every resource, whatever DAO or resource information is passed.
	 */
	@Override
	public boolean isTarget(CommonDAO dao, HashMap rscInfo)
			throws Exception {
		return true;
	}


}
