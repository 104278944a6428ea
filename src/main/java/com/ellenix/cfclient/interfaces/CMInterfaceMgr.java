/*
 * Copies changed repository resource files to a CM base directory on an agent, deletes the removed
 * ones there, and writes history rows for the run and for each file. transferResourceToCM drives
 * the job: it records the run start, queries modified and deleted resources, and passes each list
 * through getTransferList. getTransferList reads code settings and the collect mapping and filter
 * tables to decide which resources go out and to which target path. The chosen resource maps then
 * go to transferFilesToCM or deleteFilesAtCM, which write one history-map row per file. The same
 * row maps travel the whole path, gaining keys such as TARGET_FILE, START_DT and RESULT, and one
 * DAO serves every call until the job releases it at the end.
 */
package com.ellenix.cfclient.interfaces;

import com.ellenix.cf.daemon.cmd.BaseCommand;
import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.rt.resources.run.ResourceRunner;
import com.ellenix.cf.util.ExceptionHandler;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.express.server.helper.DBHelper;
import com.ellenix.express.server.util.CodeServiceUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.query.QueryService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class CMInterfaceMgr {

    /**
     * Shared by every instance; progress lines use level 4 and per-file errors use level 1.
     */
    private static Logger logger = LogService.getInstance().getLogger("out");


    /**
     * CM Interface - resource file을 지정된 Directory에 copy
     */
    public void transferResourceToCM(HashMap inHash) throws Exception {
        // Runs one CM interface job from start to end. Errors are logged and recorded in history
        // but never rethrown, and the finally block always closes the connectors for inHash and
        // releases the DAO.
        logger.println(4, "* CM Interface job : Transfer resource files to CM base directory - Start");

        CFCommonDAO commonDAO = null;
        // The run-history map: the same map, holding START_DT, is passed to every history write of
        // this run, at the start, at the end and on failure.
        HashMap histInHash = new HashMap();
        try {
            // One DAO serves every query and history write of the run and is released in finally.
            commonDAO = new CFCommonDAO();
            // Taken once and reused for the run history and, through getTransferList, for every
            // per-file row, so the file rows carry the same start time as the run.
            String startDt = DateHelper.currentTime("yyyyMMddHHmmss");
            histInHash.put("START_DT", startDt);
            // Written before any work, so a run is recorded even if it fails later.
            // insertUpdateHistory swallows its own errors, so a failed history write never stops
            // the job.
            insertUpdateHistory(commonDAO, histInHash);

            int transferCnt = 0;  // 전송 대상 수
            HashMap findInHash = new HashMap();
            // An optional START_DT from the caller is passed on to both change queries. A null or
            // empty value leaves the key out entirely.
            if(!StringHelper.isNull(StringHelper.evl(inHash.get("START_DT"), ""))) {
                findInHash.put("START_DT", inHash.get("START_DT"));
            }

            // 수정된 resource 추출
            List modifiedResList = this.findModifiedResList(commonDAO, findInHash);

            // 대상 Resource 전송
            String result = "F";
            // Modified resources go through getTransferList, which keeps only those that some
            // collect mapping sends. A null list from it means the CM settings are missing.
            if(modifiedResList != null && modifiedResList.size() > 0) {
                // 전송 대상 정보 조회
                List transferList = this.getTransferList(commonDAO, startDt, modifiedResList);
                if(transferList != null && transferList.size() > 0) {
                    // Counts resources actually selected for sending or deleting, not raw query
                    // rows. Below, this count decides whether the run is reported as having
                    // nothing to do.
                    transferCnt += transferList.size();
                    // Becomes "F" if any single file failed, otherwise "S".
                    result = this.transferFilesToCM(commonDAO, inHash, transferList);
                }
                else {
                    logger.println(4, "* CM Interface job : No files to transfer");
                }
            }

            // 삭제된 resource 추출
            List deletedResList = this.findDeletedResList(commonDAO, findInHash);
            // Deleted resources are mapped by the same rules, so each one gets the TARGET_FILE it
            // would have been sent to.
            if(deletedResList != null && deletedResList.size() > 0) {
                // 전송 대상 정보 조회
                List deleteList = this.getTransferList(commonDAO, startDt, deletedResList);
                if(deleteList != null && deleteList.size() > 0) {
                    transferCnt += deleteList.size();
                    String deleteResult = this.deleteFilesAtCM(commonDAO, inHash, deleteList);
                    // The delete outcome replaces the result when it is already "S" or nothing
                    // was sent before, so a failed transfer is never hidden by a successful delete.
                    if("S".equals(result) || transferCnt == deleteList.size()) {
                        result = deleteResult;
                    }
                }
            }
            else {
                // Logged only when the deleted-resource query itself returns nothing. An empty
                // delete list after mapping logs nothing here.
                logger.println(4, "* CM Interface job : No files to delete");
            }

            String msg = "";
            // With nothing selected on either side, the run counts as a success even though result
            // may still hold its initial "F".
            if(transferCnt == 0) {
                logger.println(4, "* CM Interface job : No files to transfer");
                result = "S";
                msg = "No files to transfer";
            }

            // 이력 Update
            histInHash.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
            // END_DT, RESULT and MESSAGE are added to the same map that carried START_DT,
            // completing the run's history record.
            histInHash.put("RESULT", result);
            histInHash.put("MESSAGE", msg);
            this.insertUpdateHistory(commonDAO, histInHash);
        }
        catch(Exception e) {
            // 이력 Update
            if(histInHash.get("START_DT") != null) {
                // START_DT is present only once the DAO was created and the start time taken, so a
                // failure in those first steps writes no history.
                histInHash.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
                histInHash.put("RESULT", "F");
                // The exception message may be null, and that null is then stored as MESSAGE.
                histInHash.put("MESSAGE", e.getMessage());
                this.insertUpdateHistory(commonDAO, histInHash);
            }
            e.printStackTrace();
            // Handed to the shared handler instead of being rethrown, so callers of this method
            // never see job failures.
            ExceptionHandler.handleException(e, logger);
        }
        finally {
            // Closes the connectors registered for inHash, the same map passed to every createFile
            // and deleteFile call, whichever path the job took.
            ConnectorFactory.getInstance().allConnectorClose(inHash);
            DBHelper.release(commonDAO);
            logger.println(4, "* CM Interface job : Transfer resource files to CM base directory - End");
        }
    }


    /**
     * CM Interface - resource file 중 수정된 file 조회
     */
    private List findModifiedResList(CommonDAO commonDAO, HashMap inHash) throws Exception {
        // Runs the named query with the caller's map, which may hold START_DT, and copies the
        // cached rows into a list of row maps. The result set is released in every case, and
        // errors are rethrown to the job.
        List returnList = null;
        CacheResultSet crset = null;
        try {
            String key = "com.ellenix.cfclient.interfaces.CMInterfaceMgr.findModifiedResList";
            crset = commonDAO.executeQuery(key, inHash);
            returnList = DBHelper.cacheResultSet2List(crset);
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            DBHelper.release(crset);
        }

        return returnList;
    }


    /**
     * CM Interface - resource file 중 삭제된 file 조회
     */
    private List findDeletedResList(CommonDAO commonDAO, HashMap inHash) throws Exception {
        // Same pattern as the modified-resource lookup, using the deleted-resource query.
        // getTransferList later reads COLLECT_ID, RES_ID, RES_PATH and RES_NAME from these rows.
        List returnList = null;
        CacheResultSet crset = null;
        try {
            String key = "com.ellenix.cfclient.interfaces.CMInterfaceMgr.findDeletedResList";
            crset = commonDAO.executeQuery(key, inHash);
            returnList = DBHelper.cacheResultSet2List(crset);
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            DBHelper.release(crset);
        }

        return returnList;
    }


    /**
     * CM Interface - CM Interface 설정 매핑 정보를 조회
     */
    private HashMap findCmCollectMap(CommonDAO commonDAO, String[] collectIds, HashMap cmCollectMapKey) throws Exception {
        // Returns null for a null or empty id array, so callers must treat null as no mappings.
        HashMap returnHash = null;
        ResultSet rs = null;
        try {
            if(collectIds == null || collectIds.length == 0) {
                return returnHash;
            }

            // Builds an IN condition that starts a new OR-ed IN group every 1000 ids. For 2500 ids
            // this gives three groups: ids 0-999, 1000-1999 and 2000-2499. The ids are written
            // exactly as given, without quotes.
            StringBuffer condition = new StringBuffer();
            condition.append("(COLLECT_ID IN (");
            for(int i = 0; i < collectIds.length; i++) {
                if (i > 0) {
                    if (i % 1000 == 0) {
                        condition.append(") OR\n       COLLECT_ID IN (");
                    }
                    else {
                        condition.append(",");
                    }
                }
                condition.append(collectIds[i]);
            }
            condition.append("))");

            HashMap where = new HashMap();
            where.put("CONDITION", condition.toString());

            String key = "com.ellenix.cfclient.interfaces.CMInterfaceMgr.findCmCollectMap";
            // The condition text is placed into the named SQL template under the key CONDITION and
            // run with no bind parameters.
            String sql = QueryService.getInstance().getSQL(key, where);

            rs = commonDAO.getQueryHelper().executeQuery(sql, new Object[0]);

            // Keyed by COLLECT_MAP_ID. A duplicate id in the rows replaces the earlier entry here
            // but is still appended again to the key list below.
            returnHash = new HashMap();
            while(rs.next()) {
                String collectMapId = StringHelper.evl(rs.getString("COLLECT_MAP_ID"), "");
                String collectId = StringHelper.evl(rs.getString("COLLECT_ID"), "");
                HashMap map = new HashMap();
                map.put("COLLECT_MAP_ID", collectMapId);
                map.put("COLLECT_ID", collectId);
                map.put("TARGET_PATH", StringHelper.evl(rs.getString("TARGET_PATH"), ""));
                map.put("SEND_YN", StringHelper.evl(rs.getString("SEND_YN"), ""));
                map.put("USE_FILTER_YN", StringHelper.evl(rs.getString("USE_FILTER_YN"), ""));
                map.put("FILTER_BASE_DIR", StringHelper.evl(rs.getString("FILTER_BASE_DIR"), ""));
                returnHash.put(collectMapId, map);

                // cmCollectMapKey is the caller's map, filled as an output. It maps each
                // COLLECT_ID to its COLLECT_MAP_IDs in row order, which is the order
                // getTransferList tries the mappings in.
                if(cmCollectMapKey.containsKey(collectId)) {
                    List collectMapIdList = (List) cmCollectMapKey.get(collectId);
                    collectMapIdList.add(collectMapId);
                }
                else {
                    List collectMapIdList = new ArrayList();
                    collectMapIdList.add(collectMapId);
                    cmCollectMapKey.put(collectId, collectMapIdList);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            DBHelper.release(rs);
        }
        return returnHash;
    }


    /**
     * CM Interface - CM Interface 설정 필터 정보를 조회
     */
    private HashMap findCmCollectMapFilter(CommonDAO commonDAO, String[] collectMapIds) throws Exception {
        // Returns null for no ids. Otherwise the map's keys are only those COLLECT_MAP_IDs with at
        // least one filter row, which lets getTransferList tell a filtered mapping with no filters
        // from one that has filters.
        HashMap returnHash = null;
        ResultSet rs = null;
        try {
            if(collectMapIds == null || collectMapIds.length == 0) {
                return returnHash;
            }

            // Same 1000-per-group IN condition as in the mapping query, here over COLLECT_MAP_ID.
            StringBuffer condition = new StringBuffer();
            condition.append("(COLLECT_MAP_ID IN (");
            for(int i = 0; i < collectMapIds.length; i++) {
                if (i > 0) {
                    if (i % 1000 == 0) {
                        condition.append(") OR\n       COLLECT_MAP_ID IN (");
                    }
                    else {
                        condition.append(",");
                    }
                }
                condition.append(collectMapIds[i]);
            }
            condition.append("))");

            HashMap where = new HashMap();
            where.put("CONDITION", condition.toString());

            String key = "com.ellenix.cfclient.interfaces.CMInterfaceMgr.findCmCollectMapFilter";
            String sql = QueryService.getInstance().getSQL(key, where);

            rs = commonDAO.getQueryHelper().executeQuery(sql, new Object[0]);

            returnHash = new HashMap();

            while(rs.next()) {
                String collectMapId = StringHelper.evl(rs.getString("COLLECT_MAP_ID"), "");
                HashMap map = new HashMap();
                map.put("COLLECT_MAP_ID", collectMapId);
                map.put("INCLUDE_YN", StringHelper.evl(rs.getString("INCLUDE_YN"), ""));
                map.put("FILTER_STRING", StringHelper.evl(rs.getString("FILTER_STRING"), ""));

                // A mapping's filter rows are grouped into one list in query order. Include and
                // exclude rows share the list and are told apart later by INCLUDE_YN.
                if(returnHash.containsKey(collectMapId)) {
                    List filterList = (List) returnHash.get(collectMapId);
                    filterList.add(map);
                }
                else {
                    List filterList = new ArrayList();
                    filterList.add(map);
                    returnHash.put(collectMapId, filterList);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            DBHelper.release(rs);
        }

        return returnHash;
    }


    /**
     * CM Interface - transfer resource files
     */
    private String transferFilesToCM(CommonDAO commonDAO, HashMap inHash, List transferList) throws Exception {
        // An empty list counts as success, and no history rows are written.
        if(transferList == null || transferList.size() == 0) {
            logger.println(4, "* CM Interface job : No files to transfer");
            return "S";
        }

        // Errors inside the inner try are recorded and the loop moves on. An error while building
        // the repository path or checking that the file exists escapes to the outer catch and ends
        // the whole batch.
        int totalCnt = transferList.size();
        int successCnt = 0;
        int failCnt = 0;
        try {
            logger.println(4, "* CM Interface job : Transfer Start");

            for(int i = 0; i < transferList.size(); i++) {
                // The row map from getTransferList, already holding TARGET_FILE, TARGET_IP,
                // TARGET_PORT and START_DT.
                HashMap resMap = (HashMap) transferList.get(i);
                // file source 구성
                String repPath = PathHelper.getDevRepositoryFilePath(resMap);
                // resource file이 존재하지 않으면 전송 제외
                if(!FileManager.exists(repPath)) {
                    // A file missing from the repository counts as a failure, not a skip, so it
                    // turns the batch result into "F".
                    logger.println(4, "* CM Interface job [" + (i+1) + "/" + totalCnt + "] : File not exist [" + repPath + "]");
                    failCnt++;
                    resMap.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
                    resMap.put("RESULT", "F");
                    resMap.put("MESSAGE", "File not found [" + repPath + "]");
                    this.insertHistoryMap(commonDAO, resMap);
                    continue;
                }

                try {
                    // Works on a shallow copy, so FILE_SOURCE and the connector overrides below
                    // stay out of resMap, which is later written as the history row.
                    HashMap transferMap = (HashMap) resMap.clone();
                    // resource 원본 file 조회
                    byte[] source = FileManager.viewFile(repPath);
                    // file source 획득
                    source = new ResourceRunner().getViewSourceRun().getSource(source, (String) transferMap.get("MACHINE_TYPE"));
                    // Transfer에 필요한 file source를 추가.
                    transferMap.put("FILE_SOURCE", source);
                    // connector 타입 설정
                    transferMap.put("CONNECT_TYPE", "A");
                    // MACHINE_TYPE is overwritten only after its original value was used to get
                    // the file source above. Moving this line earlier would change the source that
                    // is sent.
                    transferMap.put("MACHINE_TYPE", "S");
                    logger.println(4, "* CM Interface job [" + (i+1) + "/" + totalCnt + "] : " + StringHelper.evl(transferMap.get("TARGET_FILE"), ""));

                    String errMsg = "";
                    // createFile gets inHash for connector lookup and the copy for content and
                    // target. A null result, or one not marked successful, becomes an exception
                    // carrying the command's error message, or an empty message when there is no
                    // command.
                    BaseCommand resultCmd = FileTransfer.getInstance().createFile(inHash, transferMap);
                    if (resultCmd == null || !resultCmd.isSuccess()) {
                        if(resultCmd != null) {
                            errMsg = StringHelper.nvl(resultCmd.getErrorMessage(), "");
                        }
                        logger.println(4, "* CM Interface job [" + (i+1) + "/" + totalCnt + "] : Transfer failed");
                        logger.println(4, "* CM Interface job [" + (i+1) + "/" + totalCnt + "] : " + errMsg);
                        throw new Exception(errMsg);
                    }
                    logger.println(4, "* CM Interface job [" + (i+1) + "/" + totalCnt + "] : Transfer succeed");
                    successCnt++;
                    resMap.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
                    resMap.put("RESULT", "S");
                    resMap.put("MESSAGE", "");
                    this.insertHistoryMap(commonDAO, resMap);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    logger.print(1, "* CM Interface job [" + (i+1) + "/" + totalCnt + "] : ERROR [" + e.getMessage() + "]");
                    // A failure writes the same history keys as a success, with MESSAGE taken from
                    // the exception.
                    failCnt++;
                    resMap.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
                    resMap.put("RESULT", "F");
                    resMap.put("MESSAGE", e.getMessage());
                    this.insertHistoryMap(commonDAO, resMap);
                }
            }

            logger.println(4, "* CM Interface job : ==========================");
            logger.println(4, "* CM Interface job : Summary");
            logger.println(4, "* CM Interface job : --------------------------");
            logger.println(4, "* CM Interface job : Total   : " + totalCnt);
            logger.println(4, "* CM Interface job : Succeed : " + successCnt);
            logger.println(4, "* CM Interface job : Failed  : " + failCnt);
            logger.println(4, "* CM Interface job : ==========================");

            logger.println(4, "* CM Interface job : Transfer End");

            // Any failed file makes the whole batch "F". Only a batch with no failures returns
            // "S".
            if(failCnt > 0) return "F";
            return "S";
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * CM Interface - delete resource files
     */
    private String deleteFilesAtCM(CommonDAO commonDAO, HashMap inHash, List deleteList) throws Exception {
        // Same loop shape as the transfer, but no content is sent. An empty list is a success with
        // no history rows.
        if(deleteList == null || deleteList.size() == 0) {
            logger.println(4, "* CM Interface job : No files to delete");
            return "S";
        }

        int totalCnt = deleteList.size();
        int successCnt = 0;
        int failCnt = 0;
        try {
            logger.println(4, "* CM Interface job : Delete Start");

            for(int i = 0; i < deleteList.size(); i++) {
                HashMap resMap = (HashMap) deleteList.get(i);
                try {
                    // connector 타입 설정
                    resMap.put("CONNECT_TYPE", "A");
                    // Unlike the transfer path, the connector settings are written into resMap
                    // itself, so CONNECT_TYPE and MACHINE_TYPE are also present in the map passed
                    // to insertHistoryMap.
                    resMap.put("MACHINE_TYPE", "S");
                    logger.println(4, "* CM Interface job [" + (i+1) + "/" + totalCnt + "] : " + StringHelper.evl(resMap.get("TARGET_FILE"), ""));

                    boolean result = FileTransfer.getInstance().deleteFile(inHash, resMap);
                    if (result == false) {
                        logger.println(4, "* CM Interface job [" + (i+1) + "/" + totalCnt + "] : Delete failed");
                        // Thrown with no message, so for a delete that returned false the catch
                        // below records MESSAGE as null.
                        throw new Exception();
                    }

                    logger.println(4, "* CM Interface job [" + (i+1) + "/" + totalCnt + "] : Delete succeed");
                    successCnt++;
                    resMap.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
                    resMap.put("RESULT", "S");
                    resMap.put("MESSAGE", "");
                    this.insertHistoryMap(commonDAO, resMap);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    logger.print(1, "* CM Interface job [" + (i+1) + "/" + totalCnt + "] : ERROR [" + e.getMessage() + "]");
                    failCnt++;
                    resMap.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
                    resMap.put("RESULT", "F");
                    resMap.put("MESSAGE", e.getMessage());
                    this.insertHistoryMap(commonDAO, resMap);
                }
            }

            logger.println(4, "* CM Interface job : ==========================");
            logger.println(4, "* CM Interface job : Summary");
            logger.println(4, "* CM Interface job : --------------------------");
            logger.println(4, "* CM Interface job : Total   : " + totalCnt);
            logger.println(4, "* CM Interface job : Succeed : " + successCnt);
            logger.println(4, "* CM Interface job : Failed  : " + failCnt);
            logger.println(4, "* CM Interface job : ==========================");

            logger.println(4, "* CM Interface job : Delete End");

            if(failCnt > 0) return "F";
            return "S";
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * exclude 또는 include path 목록을 정규표현식으로 변환 (* 는 .*, ? 는 . 으로 변환)
     * 입력시 path separator는 '/'로 동일하다고 가정
     */
    public String toRegExp(String str) throws Exception {
        // A null or empty pattern becomes the empty regex, which String.matches accepts only for
        // an empty path.
        if(str == null || str.length() == 0) return "";

        // Backslashes are escaped first. If this ran later, it would double the backslashes added
        // by the following lines.
        str = str.replaceAll("\\\\", "\\\\\\\\"); // \
        str = str.replaceAll("\\/", "\\\\\\/");   // /
        str = str.replaceAll("\\[", "\\\\\\[");   // [
        str = str.replaceAll("\\]", "\\\\\\]");   // ]
        str = str.replaceAll("\\^", "\\\\\\^");   // ^
        str = str.replaceAll("\\$", "\\\\\\$");   // $
        str = str.replaceAll("\\|", "\\\\\\|");   // |
        str = str.replaceAll("\\(", "\\\\\\(");   // (
        str = str.replaceAll("\\)", "\\\\\\)");   // )
        str = str.replaceAll("\\+", "\\\\\\+");   // +
        str = str.replaceAll("\\{", "\\\\\\{");   // {
        str = str.replaceAll("\\}", "\\\\\\}");   // }
        str = str.replaceAll("\\,", "\\\\\\,");   // ,
        str = str.replaceAll("\\.", "\\\\\\.");   // .
        str = str.replaceAll("\\*", ".*");        // *
        // "?" stands for exactly one character. Characters not listed above pass through
        // unchanged.
        str = str.replaceAll("\\?", ".");         // ?
        return str;
    }


    /**
     * CM INTERFACE HISTORY 정보를 INSERT/UPDATE
     */
    public void insertUpdateHistory(CommonDAO commonDAO, HashMap inHash) throws Exception {
        try {
            // Errors are printed and swallowed despite the throws clause, so a failed history
            // write never aborts the caller.
            String key = "com.ellenix.cfclient.interfaces.CMInterfaceMgr.insertUpdateHistory";
            commonDAO.executeUpdate(key, inHash);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * CM INTERFACE HISTORY MAP 정보를 INSERT
     */
    public void insertHistoryMap(CommonDAO commonDAO, HashMap inHash) throws Exception {
        try {
            // Writes one per-file row from the resource map, which carries the run's START_DT.
            // Errors are printed and swallowed, as for the run history.
            String key = "com.ellenix.cfclient.interfaces.CMInterfaceMgr.insertHistoryMap";
            commonDAO.executeUpdate(key, inHash);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 신규 COLLECT_MAP_ID를 채번함.
     */
    public String getNewCollectMapId(CommonDAO commonDAO) throws Exception {
        // Returns COLLECT_MAP_ID from the first row of the numbering query, or an empty string
        // when there is no row or the column is null.
        String returnValue = "";

        CacheResultSet crset = null;
        try {
            String key = "com.ellenix.cfclient.interfaces.CMInterfaceMgr.getNewCollectMapId";
            crset = commonDAO.executeQuery(key);
            if (crset.next()) { // 1건
                returnValue = StringHelper.evl(crset.getString("COLLECT_MAP_ID"), "");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            DBHelper.release(crset);
        }

        return returnValue;
    }


    /**
     * CM Interface 대상 정보 조회
     */
    public List getTransferList(CommonDAO commonDAO, String startDt, List resList) throws Exception {
        // Returns the subset of resList that some enabled mapping sends. These are the same map
        // objects, with TARGET_FILE, TARGET_IP, TARGET_PORT and START_DT added. Resources that are
        // not sent are left unchanged.
        List transferList = new ArrayList();

        try {
            // CM Interface base directory
            String cmBaseDir = StringHelper.evl(CodeServiceUtil.findCode("CM_INTERFACE", "CM_BASE_DIR"), "");

            // agent ipPort
            String ipPortTmp = StringHelper.evl(CodeServiceUtil.findCode("CM_INTERFACE", "AGENT_IP_PORT"), "");

            // Without a base directory or an IP:port setting no target can be built, so null is
            // returned and the caller treats it as nothing to send.
            if(StringHelper.isNull(cmBaseDir) || StringHelper.isNull(ipPortTmp) || ipPortTmp.indexOf(":") < 0) {
                logger.println(4, "* CM Interface job : CM Base directory or IP/Port not found");
                return null;
            }

            // For "host:9000" this gives IP "host" and port "9000". Only the first two parts are
            // used.
            String[] ipPort = ipPortTmp.split(":");

            // Collect Id별 Collect Base Directory 정보 조회
            HashMap cmCollectBaseDir = new HashMap();
            // Optional per-collect base directories from code CM_COLLECT_BASE_DIR, where CODE is
            // the COLLECT_ID and CODE_VALUE the directory. Blank entries are skipped, and a
            // collect without an entry falls back to CM_BASE_DIR.
            HashMap[] collectBaseDir = CodeServiceUtil.findCodeList("CM_COLLECT_BASE_DIR");
            if(collectBaseDir != null && collectBaseDir.length > 0) {
                for(int i = 0; i < collectBaseDir.length; i++) {
                    String collectId = StringHelper.evl(collectBaseDir[i].get("CODE"), "").trim();
                    String baseDir = StringHelper.evl(collectBaseDir[i].get("CODE_VALUE"), "").trim();
                    if(!StringHelper.isNull(collectId) && !StringHelper.isNull(baseDir)) {
                        cmCollectBaseDir.put(collectId, baseDir);
                    }
                }
            }

            // 대상 Collect IDs
            List collectIdList = new ArrayList();
            // Distinct COLLECT_IDs of the resources in first-seen order. A missing id becomes an
            // empty string and is queried like any other.
            for(int i = 0; i < resList.size(); i++) {
                HashMap map = (HashMap) resList.get(i);
                String collectId = StringHelper.evl(map.get("COLLECT_ID"), "");
                if(!collectIdList.contains(collectId)) {
                    collectIdList.add(collectId);
                }
            }
            // CM Interface 설정 매핑 정보 조회
            String[] collectIds = new String[collectIdList.size()];
            collectIds = (String[]) collectIdList.toArray(collectIds);
            HashMap cmCollectMapKey = new HashMap();
            // Fills cmCollectMapKey as a side effect. Both maps are needed below: one finds a
            // collect's mapping ids, the other holds each mapping's settings.
            HashMap cmCollectMap = this.findCmCollectMap(commonDAO, collectIds, cmCollectMapKey);

            // CM Interface 설정 필터 정보를 조회
            String[] collectMapIds = null;
            // The filter lookup covers only mappings actually returned. With none, collectMapIds
            // stays null and the filter map comes back null too.
            if(cmCollectMap != null && cmCollectMap.size() > 0) {
                collectMapIds = new String[cmCollectMap.size()];
                Iterator itKey = cmCollectMap.keySet().iterator();
                int keyIdx = 0;
                while(itKey.hasNext()) {
                    // HashMap key order is unspecified, so the filter query gets the ids in no set
                    // order; only membership matters.
                    collectMapIds[keyIdx] = StringHelper.evl(itKey.next(), "");
                    keyIdx++;
                }
            }
            HashMap cmCollectMapFilter = this.findCmCollectMapFilter(commonDAO, collectMapIds);

            // 전송 대상 resource에 대한 target file 정보 및 전송 여부 판단
            if(cmCollectMap != null && cmCollectMap.size() > 0) {
                // Each resource is judged in two passes over its collect's mappings. The first
                // pass takes the first enabled mapping that needs no filter check and notes
                // whether an exclude filter matches. The second pass runs only when nothing was
                // chosen or excluded and looks for a matching include filter.
                for(int i = 0; i < resList.size(); i++) {
                    HashMap resMap = (HashMap) resList.get(i);
                    String collectId = StringHelper.evl(resMap.get("COLLECT_ID"), "");
                    String resId = StringHelper.evl(resMap.get("RES_ID"), "");
                    String resPath = StringHelper.evl(resMap.get("RES_PATH"), "");
                    String resName = StringHelper.evl(resMap.get("RES_NAME"), "");
                    // A resource whose collect has no mapping row is never sent.
                    if(cmCollectMapKey.containsKey(collectId)) {
                         List collectMapIdList = (List) cmCollectMapKey.get(collectId);

                         // 전송 여부 판단
                         boolean isTransfer = false;

                         // Collect MAP ID별 전송 여부 판단 (제외 필터에 해당하면 전송 제외 대상으로 기록)
                         HashMap excludeResIdKey = new HashMap();
                         // Mappings are tried in the order of cmCollectMapKey's list, so the first
                         // qualifying one decides TARGET_FILE.
                         for(int j = 0; j < collectMapIdList.size(); j++) {
                             String collectMapId = (String) collectMapIdList.get(j);
                             HashMap map = (HashMap) cmCollectMap.get(collectMapId);
                             String targetPath = StringHelper.evl(map.get("TARGET_PATH"), "");
                             String sendYN = StringHelper.evl(map.get("SEND_YN"), "");
                             String useFilterYN = StringHelper.evl(map.get("USE_FILTER_YN"), "");
                             String filterBaseDir = StringHelper.evl(map.get("FILTER_BASE_DIR"), "");
                             // A mapping takes part only if TARGET_PATH is not blank and SEND_YN
                             // is exactly "Y".
                             if(!StringHelper.isNull(targetPath.trim()) && "Y".equals(sendYN)) {
                                 if("Y".equals(useFilterYN)) {
                                     // Filtering switched on with no filter rows behaves like no
                                     // filtering: the resource is sent under this mapping.
                                     if(cmCollectMapFilter == null || !cmCollectMapFilter.containsKey(collectMapId)) {
                                         String targetFile = "";
                                         // A per-collect directory takes precedence over the
                                         // global CM base directory.
                                         String baseDir = cmCollectBaseDir.get(collectId) != null ? (String)cmCollectBaseDir.get(collectId) : cmBaseDir;
                                         // Example: base "/cm", TARGET_PATH "app\src", RES_PATH
                                         // "/com/x" and RES_NAME "A.java" give
                                         // "/cm/app\src//com/x/A.java". The next lines turn this
                                         // into "/cm/app/src//com/x/A.java" and then
                                         // "/cm/app/src/com/x/A.java".
                                         targetFile = baseDir + "/" + targetPath + "/" + resPath + "/" + resName;
                                         targetFile = targetFile.trim();
                                         targetFile = targetFile.replaceAll("\\\\", "/");
                                         // Repeated until no double slash is left, because one
                                         // replaceAll pass turns "///" into "//".
                                         while(targetFile.indexOf("//") >= 0) {
                                             targetFile = targetFile.replaceAll("//", "/");
                                         }
                                         resMap.put("TARGET_FILE", targetFile);
                                         isTransfer = true;
                                         break;
                                     }
                                     // 필터 조건에 해당하는 Asset인지 체크
                                     List filterList = (List) cmCollectMapFilter.get(collectMapId);
                                     String resFullPath = targetPath + "/" + resPath + "/" + resName;
                                     resFullPath = resFullPath.replaceAll("\\\\", "/");
                                     while(resFullPath.indexOf("//") >= 0) {
                                         resFullPath = resFullPath.replaceAll("//", "/");
                                     }
                                     resFullPath = resFullPath.trim();
                                     for(int k = 0; k < filterList.size(); k++) {
                                         HashMap filterMap = (HashMap) filterList.get(k);
                                         String includeYN = StringHelper.evl(filterMap.get("INCLUDE_YN"), "");
                                         String filterString = StringHelper.evl(filterMap.get("FILTER_STRING"), "");
                                         // 제외 Filter
                                         if(!"Y".equals(includeYN)) {
                                             // Only exclude rows (INCLUDE_YN other than "Y") are
                                             // checked in this pass; include rows wait for the
                                             // second pass.
                                             String filterFullPath = filterBaseDir + "/" + filterString;
                                             filterFullPath = filterFullPath.replaceAll("\\\\", "/");
                                             while(filterFullPath.indexOf("//") >= 0) {
                                                 filterFullPath = filterFullPath.replaceAll("//", "/");
                                             }
                                             filterFullPath = filterFullPath.trim();
                                             String regExp = this.toRegExp(filterFullPath);
                                             // exclude 정규표현식과 매치되면 전송 제외
                                             if(resFullPath.matches(regExp)) {
                                                 // 현재 Asset은 추가 필터링에 의해서 전송에서 제외
                                                 excludeResIdKey.put(resId, resId);
                                                 // A match marks the resource as excluded and stops
                                                 // this mapping's filters. The loop still moves on to
                                                 // later mappings, and one of them may still send the
                                                 // resource directly.
                                                 break;
                                             }
                                         }
                                     }
                                 }
                                 else {
                                     String targetFile = "";
                                     String baseDir = cmCollectBaseDir.get(collectId) != null ? (String)cmCollectBaseDir.get(collectId) : cmBaseDir;
                                     targetFile = baseDir + "/" + targetPath + "/" + resPath + "/" + resName;
                                     targetFile = targetFile.trim();
                                     targetFile = targetFile.replaceAll("\\\\", "/");
                                     while(targetFile.indexOf("//") >= 0) {
                                         targetFile = targetFile.replaceAll("//", "/");
                                     }
                                     resMap.put("TARGET_FILE", targetFile);
                                     isTransfer = true;
                                     break;
                                 }
                             }
                         }

                         // 추가 필터링에 의해서 제외된 Asset이 아니면 일반 전송 대상인지 체크
                         if(!isTransfer && !excludeResIdKey.containsKey(resId)) {
                             // An exclude match under any mapping blocks every include filter of
                             // every mapping for this resource.
                             for(int j = 0; j < collectMapIdList.size(); j++) {
                                 String collectMapId = (String) collectMapIdList.get(j);
                                 HashMap map = (HashMap) cmCollectMap.get(collectMapId);
                                 String targetPath = StringHelper.evl(map.get("TARGET_PATH"), "");
                                 String sendYN = StringHelper.evl(map.get("SEND_YN"), "");
                                 String useFilterYN = StringHelper.evl(map.get("USE_FILTER_YN"), "");
                                 String filterBaseDir = StringHelper.evl(map.get("FILTER_BASE_DIR"), "");
                                 if(!StringHelper.isNull(targetPath.trim()) && "Y".equals(sendYN)) {
                                     if("Y".equals(useFilterYN)) {
                                         if(cmCollectMapFilter == null || !cmCollectMapFilter.containsKey(collectMapId)) {
                                             String targetFile = "";
                                             String baseDir = cmCollectBaseDir.get(collectId) != null ? (String)cmCollectBaseDir.get(collectId) : cmBaseDir;
                                             targetFile = baseDir + "/" + targetPath + "/" + resPath + "/" + resName;
                                             targetFile = targetFile.trim();
                                             targetFile = targetFile.replaceAll("\\\\", "/");
                                             while(targetFile.indexOf("//") >= 0) {
                                                 targetFile = targetFile.replaceAll("//", "/");
                                             }
                                             resMap.put("TARGET_FILE", targetFile);
                                             isTransfer = true;

                                             break;
                                         }
                                         // 필터 조건에 해당하는 Asset인지 체크
                                         List filterList = (List) cmCollectMapFilter.get(collectMapId);
                                         // The same resource path as in the first pass, rebuilt
                                         // here for include matching.
                                         String resFullPath = targetPath + "/" + resPath + "/" + resName;
                                         resFullPath = resFullPath.replaceAll("\\\\", "/");
                                         while(resFullPath.indexOf("//") >= 0) {
                                             resFullPath = resFullPath.replaceAll("//", "/");
                                         }
                                         resFullPath = resFullPath.trim();
                                         for(int k = 0; k < filterList.size(); k++) {
                                             HashMap filterMap = (HashMap) filterList.get(k);
                                             String includeYN = StringHelper.evl(filterMap.get("INCLUDE_YN"), "");
                                             String filterString = StringHelper.evl(filterMap.get("FILTER_STRING"), "");
                                             // 포함 Filter
                                             if("Y".equals(includeYN)) {
                                                 // An include row whose pattern matches sends the
                                                 // resource under this mapping. If none of a
                                                 // mapping's include rows match, the next mapping is
                                                 // tried.
                                                 String filterFullPath = filterBaseDir + "/" + filterString;
                                                 filterFullPath = filterFullPath.replaceAll("\\\\", "/");
                                                 while(filterFullPath.indexOf("//") >= 0) {
                                                     filterFullPath = filterFullPath.replaceAll("//", "/");
                                                 }
                                                 filterFullPath = filterFullPath.trim();
                                                 String regExp = this.toRegExp(filterFullPath);
                                                 // 포함 조건 정규표현식과 매치되면 전송 대상
                                                 if(resFullPath.matches(regExp)) {
                                                     String targetFile = "";
                                                     String baseDir = cmCollectBaseDir.get(collectId) != null ? (String)cmCollectBaseDir.get(collectId) : cmBaseDir;
                                                     targetFile = baseDir + "/" + targetPath + "/" + resPath + "/" + resName;
                                                     targetFile = targetFile.trim();
                                                     targetFile = targetFile.replaceAll("\\\\", "/");
                                                     while(targetFile.indexOf("//") >= 0) {
                                                         targetFile = targetFile.replaceAll("//", "/");
                                                     }
                                                     resMap.put("TARGET_FILE", targetFile);
                                                     isTransfer = true;
                                                     break; // filter list for문 break;
                                                 }
                                             }
                                         }
                                         // Leaves the mapping loop once an include filter has
                                         // chosen a target, so later mappings cannot overwrite
                                         // TARGET_FILE.
                                         if(isTransfer) break;
                                     }
                                     else {
                                         String targetFile = "";
                                         String baseDir = cmCollectBaseDir.get(collectId) != null ? (String)cmCollectBaseDir.get(collectId) : cmBaseDir;
                                         targetFile = baseDir + "/" + targetPath + "/" + resPath + "/" + resName;
                                         targetFile = targetFile.trim();
                                         targetFile = targetFile.replaceAll("\\\\", "/");
                                         while(targetFile.indexOf("//") >= 0) {
                                             targetFile = targetFile.replaceAll("//", "/");
                                         }
                                         resMap.put("TARGET_FILE", targetFile);
                                         isTransfer = true;
                                         break; // collect list for문 break;
                                     }
                                 }
                             }
                         }

                         // Only chosen resources get the agent address and the run's START_DT and
                         // join the result. They are the same objects as in resList, so the
                         // caller's list sees these keys too.
                         if(isTransfer == true) {
                             resMap.put("TARGET_IP", ipPort[0]);
                             resMap.put("TARGET_PORT", ipPort[1]);
                             resMap.put("START_DT", startDt);
                             transferList.add(resMap);
                         }
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            // Errors from the settings lookups, the queries or the matching are rethrown to
            // transferResourceToCM, whose catch records the run as failed.
            throw e;
        }

        return transferList;
    }

}
