/*
 * Holds the business logic for artifacts attached to a process instance: single-query lookups,
 * list builders that trim query rows and decorate them for display, and transactional updates to
 * the selected resources. Each read method creates its own ArtifactDAO, runs one named query, logs
 * and rethrows any failure, and releases the DAO in finally. The list builders keep one row per
 * RES_ID and add status text, code names, a latest file path and, for the writer list, Y/N
 * permission flags chosen from COMPLETE_TYPE. The write methods begin a transaction on a new
 * ArtifactDAO, queue or apply changes through the CommonDAO helpers or IResourceManager, then
 * commit, or roll back when an exception is caught. selectCancel, deleteReady and deleteCancel
 * read comma-separated RES_IDs from CHECK_RES_ID and return caught failures in their result
 * instead of throwing them.
 */
package com.ellenix.cfclient.artifact;

import com.ellenix.cf.rt.resources.IResourceManager;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ExceptionHandler;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.express.server.helper.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.Logger;
import jspeed.base.query.QueryService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

/**
 * 반제품관리를 위한 비지니스 로직을 포함하는 클래스이다.
 */
public class ArtifactManager {

    /**
     * 로거 설정
     */
    private Logger      artifactLogger = new Logger("cf.resource.log");

    /**
     * 로그 접두어
     */
    private String      loggerPreFix   = "<ARTIFACT> ";

    /**
     * 반제품매니저 자료를 로그에 남기기 위한 로거접근자
     * 
     * @return Logger <설정된 Logger>
     */
    public Logger getLogger() {
        // Every query method in this class logs its failures to this same instance at level 1,
        // with loggerPreFix added to each line; callers writing through this getter get no prefix
        // unless they add it.
        return artifactLogger;
    }

    /**
     * 반제품매니저에서 이미 선택된 자원을 검색하는 메소드
     * 
     * @param inHash <hashMap형태의 인자값>
     * @return CacheResultSet <반제품 리스트>
     * @throws Exception
     */
    public CacheResultSet findResourcesByInstIdNWriter(HashMap inHash) throws Exception {
        // Declared outside the try so that the finally block can release it even when executeQuery
        // throws.
        ArtifactDAO artifactDAO = null;
        try {
            artifactDAO = new ArtifactDAO();
            // The returned CacheResultSet is handed back after the finally block has released the
            // DAO, so callers such as findArtifactListByInstIdNWriter and selectCancel read rows
            // from the result set, not from a live DAO.
            return artifactDAO.executeQuery("com.ellenix.cfclient.artifact.ArtifactManager.findResourcesByInstIdNWriter", inHash);
        } catch (Exception e) {
            // Only the exception message is logged; the original exception is rethrown unchanged,
            // so callers see the real type and stack.
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * 지정한 공정의 반제품정보를 리턴하는 함수
     * 
     * @param inHash <hashMap형태의 인자값>
     * @return List <반제품 리스트>
     * @throws Exception
     */
    public List findArtifactListByInstIdNWriter(HashMap inHash) throws Exception {
        // Kept outside the try so that the finally block can release the result set on both the
        // success and the failure path.
        CacheResultSet crset = null;
        List artifactList = null;

        // Locale
        String locale = StringHelper.evl(inHash.get("SESS_LANG_TYPE"), "ko-KR");

        try {
            // A fresh map is built so that only INST_ID and USER_ID reach the query; other keys in
            // inHash, such as SESS_LANG_TYPE, are not forwarded.
            HashMap newInHash = new HashMap();
            newInHash.put("INST_ID", StringHelper.evl(inHash.get("INST_ID"), ""));
            newInHash.put("USER_ID", StringHelper.evl(inHash.get("USER_ID"), ""));

            crset = findResourcesByInstIdNWriter(newInHash);
            artifactList = (List) DBHelper.cacheResultSet2List(crset);
            if (artifactList == null) {
                artifactList = new ArrayList();
            }

            // Declare variable
            String resId = null;
            // These variables are reused for every row of the loop below; each one is overwritten
            // before it is read in a new iteration.
            boolean isDeleted = false;
            String isLock = null;
            String userId = null;
            String checkOutUserId = null;
            String devVersionId = null;
            String statusMsg = null;
            String canHandle = null;
            String completeType = null;
            boolean isSameUser = false;
            // The eight permission flags end up as "Y", "N" or "" and are written to the row as
            // the CAN_* keys.
            String canCheckOutReq = "";
            String canCheckOutCancelReq = "";
            String canCheckInReq = "";
            String canUpload = "";
            String canDownload = "";
            String canSelectCancel = "";
            String canDeleteReady = "";
            String canDeleteCancel = "";
            String chgType = "";

            // Key duplicate check
            HashMap checkMap = new HashMap();

            // Keep only the last row of each resource
            for (int i = artifactList.size() - 1; i >= 0; i--) {
                // The walk runs from the last row to the first, so the first row met for a RES_ID
                // is the one nearest the end of the query result; removing by index during a
                // backward walk leaves the indices still to be visited unchanged.
                canHandle = "";
                // All eight flags are reset to "" for each row, so a row whose COMPLETE_TYPE
                // matches none of the branches below gets eight empty flags and not values left
                // over from the previous row.
                canCheckOutReq = canCheckOutCancelReq = canCheckInReq = canUpload = canDownload = canSelectCancel = canDeleteReady = canDeleteCancel = "";

                // Set resource hash map
                HashMap resourceHash = (HashMap) artifactList.get(i);

                // Retieve value from resource
                resId = StringHelper.evl(resourceHash.get("RES_ID"), "");
                // Every row must carry CHANGE_REASON_CODE; a null value throws
                // NullPointerException on toString, and the catch block at the end passes it to
                // ExceptionHandler and rethrows it.
                isDeleted = resourceHash.get("CHANGE_REASON_CODE").toString().equals("9000");
                isLock = StringHelper.evl(resourceHash.get("IS_LOCK"), "");
                userId = StringHelper.evl(resourceHash.get("USER_ID"), "");
                checkOutUserId = StringHelper.evl(resourceHash.get("CHECKOUT_USER_ID"), "");
                devVersionId = StringHelper.evl(resourceHash.get("DEV_VERSION_ID"), "");
                completeType = StringHelper.evl(resourceHash.get("COMPLETE_TYPE"), "");
                chgType = StringHelper.evl(resourceHash.get("CHG_TYPE"), "");

                // Check same user
                isSameUser = userId.equals(checkOutUserId) || checkOutUserId.length() == 0;

                // Same user & last version
                if (!checkMap.containsKey(resId)) {
                    // The RES_ID is registered only when the row is kept, so a dropped row of
                    // another checkout user still lets an earlier row with the same RES_ID be
                    // examined and kept.
                    if (isSameUser) {
                        checkMap.put(resId, resId);

                        // An empty COMPLETE_TYPE is treated like READY: only checkout request and
                        // select cancel are offered.
                        if ("".equals(completeType) || "READY".equals(completeType)) {
                            canCheckOutReq = "Y";
                            canCheckOutCancelReq = "N";
                            canCheckInReq = "N";
                            canUpload = "N";
                            canDownload = "N";
                            canSelectCancel = "Y";
                            canDeleteReady = "N";
                            canDeleteCancel = "N";
                        }

                        else if ("CHK_OUT_REQ".equals(completeType)) {
                            canCheckOutReq = "N";
                            canCheckOutCancelReq = "N";
                            canCheckInReq = "N";
                            canUpload = "N";
                            canDownload = "N";
                            canSelectCancel = "N";
                            canDeleteReady = "N";
                            canDeleteCancel = "N";
                        }

                        else if ("CHK_OUT".equals(completeType)) {
                            canCheckOutReq = "N";
                            canCheckOutCancelReq = "Y";
                            canCheckInReq = "N";
                            canUpload = "Y";
                            canDownload = "Y";
                            canSelectCancel = "N";
                            canDeleteReady = "Y";
                            canDeleteCancel = "N";
                        }

                        else if ("CHK_OUT_CNL_REQ".equals(completeType)) {
                            canCheckOutReq = "N";
                            canCheckOutCancelReq = "N";
                            canCheckInReq = "N";
                            canUpload = "N";
                            canDownload = "Y";
                            canSelectCancel = "N";
                            canDeleteReady = "N";
                            canDeleteCancel = "N";
                        }

                        else if ("UPLOAD".equals(completeType)) {
                            canCheckOutReq = "N";
                            canCheckOutCancelReq = "N";
                            canCheckInReq = "Y";
                            canUpload = "Y";
                            canDownload = "Y";
                            canSelectCancel = "N";
                            canDeleteReady = "Y";
                            canDeleteCancel = "N";
                        }

                        else if ("CHK_IN_REQ".equals(completeType)) {
                            canCheckOutReq = "N";
                            canCheckOutCancelReq = "N";
                            canCheckInReq = "N";
                            canUpload = "N";
                            canDownload = "Y";
                            canSelectCancel = "N";
                            canDeleteReady = "N";
                            canDeleteCancel = "N";
                        }

                        else if ("COMPLETE".equals(completeType)) {
                            // A COMPLETE row whose CHG_TYPE is D cannot be checked out again; any
                            // other CHG_TYPE allows a new checkout request.
                            if ("D".equals(chgType)) {
                                canCheckOutReq = "N";
                            } else {
                                canCheckOutReq = "Y";
                            }
                            canCheckOutCancelReq = "N";
                            canCheckInReq = "N";
                            canUpload = "N";
                            canDownload = "Y";
                            canSelectCancel = "N";
                            canDeleteReady = "N";
                            canDeleteCancel = "N";
                        }

                        else if ("DELETE".equals(completeType)) {
                            canCheckOutReq = "N";
                            canCheckOutCancelReq = "N";
                            canCheckInReq = "Y";
                            canUpload = "N";
                            canDownload = "Y";
                            canSelectCancel = "N";
                            canDeleteReady = "N";
                            canDeleteCancel = "Y";
                        }

                        // This override runs after the table above: for any COMPLETE_TYPE not
                        // ending in _REQ with CHG_TYPE N it allows select cancel and forbids
                        // delete ready; e.g. CHK_OUT with N keeps upload Y but flips
                        // canSelectCancel to Y and canDeleteReady to N.
                        if (!completeType.endsWith("_REQ") && "N".equals(chgType)) {
                            canSelectCancel = "Y";
                            canDeleteReady = "N";
                        }

                        // Set status message
                        if (isDeleted) {
                            // The CHANGE_REASON_CODE check comes first, so B120 is chosen for such
                            // rows whatever their lock state or COMPLETE_TYPE.
                            statusMsg = MessageHelper.getInstance().getMessage("B120", locale);
                        } else if (!"Y".equals(isLock) && !"N".equals(isLock) || "UPLOAD".equals(completeType) || "COMPLETE".equals(completeType)) {

                            // Reached when IS_LOCK is neither Y nor N, or when COMPLETE_TYPE is
                            // UPLOAD or COMPLETE, because && binds tighter than ||; e.g. IS_LOCK Y
                            // with UPLOAD lands here, IS_LOCK Y with CHK_OUT goes to the else.
                            if (devVersionId.length() > 0) {
                                if ("0".equals(devVersionId)) {
                                    // The text is message B114, a space, VERSION_ID, a dot,
                                    // DEV_VERSION_ID and message B118, each message resolved for
                                    // the session locale; e.g. VERSION_ID 3 and DEV_VERSION_ID 0
                                    // give the B114 text, " 3.0", then the B118 text.
                                    statusMsg = MessageHelper.getInstance().getMessage("B114", locale) + " " + resourceHash.get("VERSION_ID") + "." + resourceHash.get("DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B118", locale);

                                } else {
                                    // Same layout as the branch above for any non-empty
                                    // DEV_VERSION_ID other than 0, ending with message B122
                                    // instead of B118.
                                    statusMsg = MessageHelper.getInstance().getMessage("B114", locale) + " " + resourceHash.get("VERSION_ID") + "." + resourceHash.get("DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B122", locale);

                                }
                            } else {
                                // An empty DEV_VERSION_ID gets message B121 alone, with no version
                                // numbers.
                                statusMsg = MessageHelper.getInstance().getMessage("B121", locale);
                            }
                        } else {
                            if (isSameUser) {
                                // Locked rows show the checkout versions
                                // (CHECKOUT_VERSION_ID.CHECKOUT_DEV_VERSION_ID), not
                                // VERSION_ID.DEV_VERSION_ID as in the branches above.
                                statusMsg = MessageHelper.getInstance().getMessage("B114", locale) + " " + resourceHash.get("CHECKOUT_VERSION_ID") + "." + resourceHash.get("CHECKOUT_DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B115", locale);
                            } else {
                                statusMsg = resourceHash.get("CHECKOUT_USER_NM") + MessageHelper.getInstance().getMessage("B116", locale) + " " + resourceHash.get("CHECKOUT_VERSION_ID") + "." + resourceHash.get("CHECKOUT_DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B117", locale);

                            }
                        }

                        // COMPLETE_TYPE and CHG_TYPE are written back in their normalized form, so
                        // the caller sees "" where the query returned null.
                        resourceHash.put("COMPLETE_TYPE", completeType);
                        // Display names come from CodeServiceUtil for the COMPLETE_TYPE and
                        // CHG_TYPE code groups; StringHelper.nvl is applied with "" as its second
                        // argument.
                        resourceHash.put("COMPLETE_TYPE_NAME", StringHelper.nvl(CodeServiceUtil.findCode("COMPLETE_TYPE", completeType), ""));
                        resourceHash.put("CHG_TYPE", chgType);
                        resourceHash.put("CHG_TYPE_NAME", StringHelper.nvl(CodeServiceUtil.findCode("CHG_TYPE", chgType), ""));

                        if (isSameUser && !isDeleted) {
                            canHandle = "Y";
                        }
                        resourceHash.put("STATUS", statusMsg);
                        resourceHash.put("CHECKBOX_ACCESS", canHandle);

                        // The CAN_* keys are written on every kept row, holding "Y", "N" or "" for
                        // each action.
                        resourceHash.put("CAN_CHECKOUT_REQ", canCheckOutReq);
                        resourceHash.put("CAN_CHECKOUT_CANCEL_REQ", canCheckOutCancelReq);
                        resourceHash.put("CAN_CHECKIN_REQ", canCheckInReq);
                        resourceHash.put("CAN_UPLOAD", canUpload);
                        resourceHash.put("CAN_DOWNLOAD", canDownload);
                        resourceHash.put("CAN_SELECT_CANCEL", canSelectCancel);
                        resourceHash.put("CAN_DELETE_READY", canDeleteReady);
                        resourceHash.put("CAN_DELETE_CANCEL", canDeleteCancel);

                        // Latest file path
                        resourceHash.put("DevLastestFilePath", PathHelper.getDevLastestFilePath(resourceHash));
                    } else {
                        // Rows of another checkout user are removed from the returned list.
                        artifactList.remove(i);
                    }
                } else {
                    artifactList.remove(i);
                }
            }
            // The kept rows stay in query order; only duplicates and other users' rows are removed
            // from the list.
            return artifactList;
        } catch (Exception e) {
            // Failures go to ExceptionHandler and are then rethrown, unlike the plain query
            // methods, which only log.
            ExceptionHandler.handleException(e);
            throw e;
        } finally {
            // Releases the result set obtained from findResourcesByInstIdNWriter, which released
            // its own DAO before returning it.
            DBHelper.release(crset);
        }
    }

    /**
     * 지정한 공정에 multi자원을 맵핑하고 mapping된 갯수를 반환하는 메소드
     * 
     * @param inHash SELECT_LIST, INST_ID, USER_ID, TASK_ID
     * @return int <맵핑된 반제품 갯수>
     * @throws Exception
     */
    public int mappingSelectedResourceToInstance(HashMap inHash) throws Exception {
        // One transaction covers both the removal and the re-mapping, so a failure in either
        // leaves the instance's references as they were.
        ArtifactDAO artifactDAO = null;
        int size = 0;

        try {
            artifactDAO = new ArtifactDAO();
            artifactDAO.begin();

            // SELECT_LIST must be an ArrayList of HashMaps; a null list throws
            // NullPointerException in the helpers, and any other List type fails this cast.
            ArrayList selectList = (ArrayList) inHash.get("SELECT_LIST");
            String instId = (String) inHash.get("INST_ID");
            String userId = (String) inHash.get("USER_ID");

            // 선택된 모든 reference를 삭제
            size = this.deleteSelectedResourceAtInstance(artifactDAO, instId, selectList, userId);

            // 맵핑 하기
            size = this.mappingSelectedResourceToInstance(artifactDAO, inHash, selectList);

            // The value from the delete step is overwritten, so the returned count is the number
            // of mapping entries queued, which equals the size of SELECT_LIST.
            artifactDAO.commit();
            return size;
        } catch (Exception e) {
            // Any failure rolls back both the delete and the mapping batches before the exception
            // is rethrown.
            DBHelper.rollback(artifactDAO);
            throw e;
        } finally {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * 지정한 공정 자원정보의 레퍼런스를 삭제하는 메소드
     * 
     * @return int <반제품 삭제 갯수>
     * @throws Exception
     */
    public int deleteSelectedResourceAtInstance(String instId, ArrayList selectList, String userId) throws Exception {
        // Standalone form of the four-argument helper: it owns the transaction, commits after
        // queuing, and rolls back and rethrows on failure.
        ArtifactDAO artifactDAO = null;
        int size = 0;

        try {
            artifactDAO = new ArtifactDAO();
            artifactDAO.begin();
            size = this.deleteSelectedResourceAtInstance(artifactDAO, instId, selectList, userId);
            artifactDAO.commit();
            return size;
        } catch (Exception e) {
            DBHelper.rollback(artifactDAO);
            throw e;
        } finally {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * 지정한 공정 자원정보의 레퍼런스를 삭제하는 메소드
     * 
     * @return int <반제품 삭제 갯수>
     * @throws Exception
     */
    public int deleteSelectedResourceAtInstance(CommonDAO commonDAO, String instId, ArrayList selectList, String userId) throws Exception {
        // Only queues work on the DAO it is given; it neither begins nor commits, so the caller
        // must have begun a transaction and must commit it.
        try {
            HashMap inputHash = new HashMap();
            int size = selectList.size();
            for (int i = 0; i < size; i++) {
                // The new map is replaced at once by the list element, so each caller-supplied map
                // is the one stamped with INST_ID and USER_ID.
                inputHash = new HashMap();
                inputHash = (HashMap) selectList.get(i);
                inputHash.put("INST_ID", instId);
                inputHash.put("USER_ID", userId);
                // Each entry is queued under the deleteBySelect query key, with the list size
                // passed along as the third argument.
                commonDAO.addBatch("cf.resources.ResourceManager.deleteBySelect", inputHash, size);
            }
            // Returns how many entries were queued, not how many rows the database deleted; an
            // empty list queues nothing and returns 0.
            return size;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * 지정한 공정 자원정보에 레퍼런스를 맵핑하는 메소드
     * 
     * @return int <반제품 맵핑 갯수>
     * @throws Exception
     */
    public int mappingSelectedResourceToInstance(CommonDAO commonDAO, HashMap inHash, ArrayList selectList) throws Exception {
        try {

            // INST_ID, USER_ID and TASK_ID come from inHash and overwrite any values of the same
            // keys already in the list maps.
            String instId = StringHelper.evl(inHash.get("INST_ID"), "");
            String userId = StringHelper.evl(inHash.get("USER_ID"), "");
            String taskId = StringHelper.evl(inHash.get("TASK_ID"), "");

            HashMap inputHash = new HashMap();
            int size = selectList.size();
            for (int i = 0; i < size; i++) {
                inputHash = new HashMap();
                // As in the delete helper, the list element itself is stamped, so the caller's
                // maps carry TASK_ID afterwards.
                inputHash = (HashMap) selectList.get(i);
                inputHash.put("INST_ID", instId);
                inputHash.put("USER_ID", userId);
                inputHash.put("TASK_ID", taskId);
                // Queued only; the caller's commit decides whether these mappings take effect.
                commonDAO.addBatch("com.ellenix.cfclient.artifact.ArtifactManager.mappingSelectedResourceToInstance", inputHash, size);
            }
            return size;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 선택한 resId들에 대한 select cancel을 수행.
     * @comment Task 관련 Table에서 레퍼런스 삭제.
     * @arguments hashMap<br>
     * <ul>
     * <li><strong>CHECK_RES_ID</strong></li>
     * 선택한 ResIds 구분자(,)
     * <li><strong>INST_ID</strong></li>
     * 수행인스턴스
     * <li><strong>USER_ID</strong></li>
     * 사용자 아이디
     * </ul>
     * @return String 성공시 null, 실패시 에러 메시지
     */
    public String selectCancel(HashMap model) throws Exception {
        // Created here so that the catch and finally blocks can roll back and release it.
        ArtifactDAO artifactDAO = null;

        try {

            // 선택한 작업중인 자원 ID 스트링 파싱
            String checkResId = StringHelper.evl(model.get("CHECK_RES_ID"), "");
            String instId = StringHelper.evl(model.get("INST_ID"), "");
            String userId = StringHelper.evl(model.get("USER_ID"), "");
            String[] resIds = null;
            // Never changed below, so FROM_SMART_CLIENT is always written as "N".
            String fromSmartClient = "N";

            ArrayList newResList = new ArrayList();
            ArrayList deleteList = new ArrayList();

            StringTokenizer stResId = new StringTokenizer(checkResId, ",");
            resIds = new String[stResId.countTokens()];
            for (int i = 0; i < resIds.length; i++)
                resIds[i] = stResId.nextToken();

            // The transaction begins even when no ids are given; in that case the guard below
            // skips all work and the empty transaction is committed.
            artifactDAO = new ArtifactDAO();
            artifactDAO.begin();

            // Without an instance id or at least one selected id nothing is deleted, and the
            // method still returns null.
            if (resIds != null && resIds.length > 0 && instId.length() > 0) {
                // 현재 INST에서의 작업 정보 목록 검색
                HashMap inHash = new HashMap();
                inHash.put("INST_ID", instId);
                inHash.put("USER_ID", userId);
                // This lookup runs through findResourcesByInstIdNWriter on its own DAO, so it
                // reads outside the transaction opened above.
                CacheResultSet crset = findResourcesByInstIdNWriter(inHash);

                List artifactMapList = DBHelper.cacheResultSet2List(crset);
                ArrayList oldArtifactResId = new ArrayList();
                if (artifactMapList != null) {
                    for (int i = 0; i < artifactMapList.size(); i++) {
                        HashMap artifactMap = (HashMap) artifactMapList.get(i);

                        String oldResId = StringHelper.evl(artifactMap.get("RES_ID"), "");
                        String oldCompleteType = StringHelper.evl(artifactMap.get("COMPLETE_TYPE"), "");
                        String oldChgType = StringHelper.evl(artifactMap.get("CHG_TYPE"), "");

                        // Rows whose COMPLETE_TYPE does not end in _REQ and whose CHG_TYPE is N go
                        // into newResList, the same test that enables select cancel in
                        // findArtifactListByInstIdNWriter.
                        if (!oldCompleteType.endsWith("_REQ") && "N".equals(oldChgType)) {
                            newResList.add(oldResId);
                        }
                        // READY 상태가 아닌 자원
                        else if (!"READY".equals(oldCompleteType)) {
                            // Every other row whose COMPLETE_TYPE is not READY is recorded as
                            // busy; READY rows fall into neither list.
                            oldArtifactResId.add(oldResId);
                        }
                    }
                }

                ArrayList selectResList = new ArrayList();
                int size = resIds.length;
                // 선택한 자원에 대한 리스트
                for (int i = 0; i < size; i++) {
                    // Each selected id lands in exactly one place: deleteList if it is in
                    // newResList, a flag on the model if it is busy, otherwise selectResList; e.g.
                    // a READY id, or one the lookup did not return, goes to selectResList.
                    if (newResList.contains(resIds[i])) {
                        HashMap deleteMap = new HashMap();
                        deleteMap.put("RES_ID", resIds[i]);
                        deleteList.add(deleteMap);
                    } else {
                        if (oldArtifactResId.contains(resIds[i])) {
                            // Busy ids are not deleted; the caller learns of them through
                            // EXIST_NO_READY set to Y on its own model map.
                            model.put("EXIST_NO_READY", "Y");
                        } else {
                            // The inHash variable is reused for a fresh one-key map, so the
                            // earlier lookup map is not changed.
                            inHash = new HashMap();
                            inHash.put("RES_ID", resIds[i]);
                            selectResList.add(inHash);
                        }
                    }
                }

                // Select cancel : 한자원에 대한 Reference row 삭제
                ArtifactManager artifactManagerService = new ArtifactManager();
                // The plain references collected in selectResList are queued for deletion on the
                // open transaction of artifactDAO.
                size = artifactManagerService.deleteSelectedResourceAtInstance(artifactDAO, instId, selectResList, userId);
                // Set on the caller's model map, which also carries EXIST_NO_READY when a busy id
                // was found.
                model.put("FROM_SMART_CLIENT", fromSmartClient);

                // Newly added resources lose their reference row in the same transaction.
                if (deleteList.size() > 0) {
                    // Newly added ids use the same delete query as the ids in selectResList,
                    // queued on the same DAO so they commit or roll back together.
                    size = artifactManagerService.deleteSelectedResourceAtInstance(artifactDAO, instId, deleteList, userId);
                }
            }

            // A commit with an empty batch is reached when every selected id was busy.
            artifactDAO.commit();

            // null signals success; a caller tells success from failure by checking for null.
            return null;
        } catch (Exception e) {
            // Failures are printed, rolled back and returned as the exception message instead of
            // being thrown.
            e.printStackTrace();
            DBHelper.rollback(artifactDAO);
            return e.getMessage();
        } finally {
            DBHelper.release(artifactDAO);
        }
    }
    
    /**
     * @function 선택한 resId들에 대한 Delete Ready을 수행한다.
     * @comment 다른 사용자가 작업 중인 자원은 상태를 변경하지 않고 그 작업 정보를 메시지로 돌려준다.
     * @arguments hashMap<br>
     * <ul>
     * <li><strong>INST_ID</strong></li>
     * 수행인스턴스
     * <li><strong>USER_ID</strong></li>
     * 사용자 아이디
     * <li><strong>CHECK_RES_ID</strong></li>
     * 선택한 ResIds 구분자(,)
     * </ul>
     * @return hashMap<br>
     * <ul>
     * <li><strong>WORKING_RESOURCE</strong></li>
     * 다른 사용자가 작업 수행중인 자원 정보의 메시지
     * <li><strong>ERROR_MESSAGE</strong></li>
     * 에러 메시지
     * </ul>
     * 
     */
    public HashMap deleteReady(HashMap model) throws Exception {
        // Created before the try so that the finally block can release it on every path.
        ArtifactDAO artifactDAO = null;
        // Always returned: empty on full success, with WORKING_RESOURCE when some ids were
        // skipped, or with ERROR_MESSAGE on failure.
        HashMap resultMap = new HashMap();
        // Accumulates one entry per skipped id; it stays empty when none were skipped.
        String resultMessage = "";
        try {

            // 선택한 ResIds 스트링 파싱
            String checkResId = StringHelper.evl(model.get("CHECK_RES_ID"), "");
            String instId = StringHelper.evl(model.get("INST_ID"), "");
            String userId = StringHelper.evl(model.get("USER_ID"), "");
            String[] resIds = null;

            // Same parsing as selectCancel: empty tokens are skipped, and an empty CHECK_RES_ID
            // gives a zero-length array.
            StringTokenizer stResId = new StringTokenizer(checkResId, ",");
            resIds = new String[stResId.countTokens()];
            for (int i = 0; i < resIds.length; i++)
                resIds[i] = stResId.nextToken();

            artifactDAO = new ArtifactDAO();
            artifactDAO.begin();

            // With no ids or no INST_ID the method commits an empty transaction and returns an
            // empty map.
            if (resIds != null && resIds.length > 0 && instId.length() > 0) {
                IResourceManager resourceMgr = CFAppInit.getResourceManager();

                // 다른 사용자가 작업 중인 자원 검색
                HashMap inHash = new HashMap();
                inHash.put("INST_ID", instId);
                inHash.put("USER_ID", userId);
                // The whole id array, not the comma string, is passed to the lookup under
                // CHECK_RES_ID.
                inHash.put("CHECK_RES_ID", resIds);

                // 다른 사용자가 작업 중인 자원 list를 hash map으로
                HashMap workingArtifactResIdMap = new HashMap();
                // The lookup uses artifactDAO's query helper, so it reads within the same
                // transaction that the updates below use.
                List workingArtifactList = resourceMgr.findWorkingResourceListForDeleteReady(artifactDAO.getQueryHelper(), inHash);
                if (workingArtifactList != null) {
                    for (int i = 0; i < workingArtifactList.size(); i++) {
                        HashMap workingMap = (HashMap) workingArtifactList.get(i);
                        String workingResId = StringHelper.evl(workingMap.get("RES_ID"), "");
                        // Maps each RES_ID to its position in workingArtifactList so the message
                        // below can fetch that row; if a RES_ID appears twice, the later index
                        // wins.
                        workingArtifactResIdMap.put(workingResId, new Integer(i));
                    }
                }

                int insertCount = 0;
                // 전송된 ResIds의 상태를 변경한다.
                if (resIds == null || resIds.length == 0)
                    throw new Exception("CHECK_RES_ID is null");
                else {
                    // Ids not returned by the lookup are updated; the others only add an entry to
                    // resultMessage.
                    for (int i = 0; i < resIds.length; i++) {
                        if (!workingArtifactResIdMap.containsKey(resIds[i])) {
                            // 다른 사용자가 작업 중이지 않은 자원인 경우
                            HashMap resMap = new HashMap();
                            resMap.put("INST_ID", instId);
                            resMap.put("USER_ID", userId);
                            resMap.put("RES_ID", resIds[i]);
                            // The same map feeds both updates below: COMPLETE_TYPE DELETE and
                            // CHG_TYPE D.
                            resMap.put("COMPLETE_TYPE", "DELETE");
                            resMap.put("CHG_TYPE", "D");

                            // 삭제 준비 상태로 변경
                            resourceMgr.updateCompleteType(artifactDAO, resMap);
                            // Both updates run on artifactDAO before the commit, so a failure in
                            // either rolls back every id processed so far.
                            resourceMgr.updateChgType(artifactDAO, resMap);
                            insertCount++;
                        } else {

                            // 다른 사용자가 작업 중인 자원인 경우
                            // 작업 수행 중인 자원 정보의 SNAME, 사용자 이름 알아두기
                            Integer index = (Integer) workingArtifactResIdMap.get(resIds[i]);
                            // The stored index picks the row from workingArtifactList; each entry
                            // reads like "[r1] SNAME (USER_NAME)" followed by the two characters
                            // backslash and n, not a line break.
                            HashMap workingMap = (HashMap) workingArtifactList.get(index);
                            // 출력 메시지 담아두기
                            resultMessage += "[" + resIds[i] + "] " + StringHelper.evl(workingMap.get("SNAME"), "") + " (" + StringHelper.evl(workingMap.get("USER_NAME"), "") + ")\\n";
                        }
                    }
                }
            }

            // The commit covers the ids that were updated even when others were skipped, so
            // deletion preparation can succeed in part.
            artifactDAO.commit();
        } catch (Exception e) {
            e.printStackTrace();
            DBHelper.rollback(artifactDAO);
            // On failure nothing is committed, and the map carries only ERROR_MESSAGE, without
            // WORKING_RESOURCE.
            resultMap.put("ERROR_MESSAGE", e.getMessage());
            return resultMap;
        } finally {
            DBHelper.release(artifactDAO);
        }

        // 다른 사용자가 자원에 대해 작업 중이라면 에러 메시지 보여주기
        if (!StringHelper.isNull(resultMessage)) {
            // Reached only after a commit; the message lists every skipped id.
            resultMap.put("WORKING_RESOURCE", resultMessage);
        }
        return resultMap;
    }


    /**
     * @function 선택한 resId들에 대한 Delete Cancel을 수행한다.
     * @comment 다른 사용자가 작업 중인 자원은 상태를 변경하지 않고 그 작업 정보를 메시지로 돌려준다.
     * @arguments hashMap<br>
     * <ul>
     * <li><strong>INST_ID</strong></li>
     * 수행 인스턴스
     * <li><strong>USER_ID</strong></li>
     * 사용자 아이디
     * <li><strong>CHECK_RES_ID</strong></li>
     * 선택한 ResIds 구분자(,)
     * </ul>
     * @param model <br>
     * @return HashMap Delete Cancel시 다른 사용자가 작업 중인 자원 정보(WORKING_RESOURCE) 또는 에러 메시지(ERROR_MESSAGE)를 반환한다.
     * 
     */
    public HashMap deleteCancel(HashMap model) throws Exception {
        // Same flow as deleteReady, with a different lookup and different updates.
        ArtifactDAO artifactDAO = null;
        HashMap resultMap = new HashMap();
        String resultMessage = "";

        // Fetched before the try, so a failure here is thrown to the caller instead of being
        // returned as ERROR_MESSAGE.
        IResourceManager resourceMgr = CFAppInit.getResourceManager();
        try {

            // 선택한 ResIds 스트링 파싱
            String checkResId = StringHelper.evl(model.get("CHECK_RES_ID"), "");
            String instId = StringHelper.evl(model.get("INST_ID"), "");
            String userId = StringHelper.evl(model.get("USER_ID"), "");
            String[] resIds = null;

            // e.g. "r1,r2" yields two ids; an empty string yields none and the guard below skips
            // all work.
            StringTokenizer stResId = new StringTokenizer(checkResId, ",");
            resIds = new String[stResId.countTokens()];
            for (int i = 0; i < resIds.length; i++)
                resIds[i] = stResId.nextToken();

            artifactDAO = new ArtifactDAO();
            artifactDAO.begin();

            if (resIds != null && resIds.length > 0 && instId.length() > 0) {
                // 다른 사용자가 작업 중인 자원 검색
                HashMap inHash = new HashMap();
                inHash.put("INST_ID", instId);
                inHash.put("USER_ID", userId);
                inHash.put("CHECK_RES_ID", resIds);

                // 다른 사용자가 작업 중인 자원 list를 hash map으로
                HashMap workingArtifactResIdMap = new HashMap();
                // The delete-cancel lookup runs inside the transaction, through artifactDAO's
                // query helper.
                List workingArtifactList = resourceMgr.findWorkingResourceListForDeleteCancel(artifactDAO.getQueryHelper(), inHash);
                if (workingArtifactList != null) {
                    for (int i = 0; i < workingArtifactList.size(); i++) {
                        HashMap workingMap = (HashMap) workingArtifactList.get(i);
                        String workingResId = StringHelper.evl(workingMap.get("RES_ID"), "");
                        // Maps each RES_ID to its position in workingArtifactList for the message
                        // below; the later index wins for a duplicated RES_ID.
                        workingArtifactResIdMap.put(workingResId, new Integer(i));
                    }

                }

                int insertCount = 0;
                // 전송된 ResIds의 상태를 변경한다.
                if (resIds == null || resIds.length == 0)
                    throw new Exception("CHECK_RES_ID is null");
                else {
                    for (int i = 0; i < resIds.length; i++) {
                        if (!workingArtifactResIdMap.containsKey(resIds[i])) {
                            HashMap resMap = new HashMap();
                            resMap.put("INST_ID", instId);
                            resMap.put("USER_ID", userId);
                            resMap.put("RES_ID", resIds[i]);
                            // Unlike deleteReady, no COMPLETE_TYPE is put in the map;
                            // updateCompleteTypeForDeleteCancel receives only the ids and CHG_TYPE
                            // M.
                            resMap.put("CHG_TYPE", "M");

                            // 반제품 삭제취소 수행
                            resourceMgr.updateCompleteTypeForDeleteCancel(artifactDAO, resMap);
                            // Both calls share artifactDAO, so they commit or roll back with every
                            // other id in the request.
                            resourceMgr.updateChgType(artifactDAO, resMap);

                            insertCount++;
                        } else {
                            // 다른 사용자가 작업 중인 자원인 경우
                            // 작업 수행 중인 자원 정보의 SNAME, 사용자 이름 알아두기
                            Integer index = (Integer) workingArtifactResIdMap.get(resIds[i]);
                            // Builds the same "[id] SNAME (USER_NAME)" entry as deleteReady,
                            // ending with a literal backslash-n.
                            HashMap workingMap = (HashMap) workingArtifactList.get(index);
                            resultMessage += "[" + resIds[i] + "] " + StringHelper.evl(workingMap.get("SNAME"), "") + " (" + StringHelper.evl(workingMap.get("USER_NAME"), "") + ")\\n";
                        }
                    }
                }
            }

            // The commit applies only to the ids that were not skipped.
            artifactDAO.commit();
        } catch (Exception e) {
            e.printStackTrace();
            DBHelper.rollback(artifactDAO);
            // On failure the map carries ERROR_MESSAGE only.
            resultMap.put("ERROR_MESSAGE", e.getMessage());
            return resultMap;
        } finally {
            DBHelper.release(artifactDAO);
        }

        // 다른 사용자가 자원에 대해 작업 중이라면 에러 메시지 보여줌
        if (!StringHelper.isNull(resultMessage)) {
            // Set only when at least one selected id was skipped.
            resultMap.put("WORKING_RESOURCE", resultMessage);
        }

        return resultMap;
    }

    /**
     * 지정한 공정에 해당하는 작업 목록을 리턴하는 메소드
     * 
     * @param inHash <hashMap형태의 인자값>
     * @return List <작업 결과 List>
     * @throws Exception
     */
    public List findTaskListByInstId(HashMap inHash) throws Exception {
        // Same open, query, log and release pattern as findResourcesByInstIdNWriter.
        ArtifactDAO artifactDAO = null;
        try {
            artifactDAO = new ArtifactDAO();
            // The result set is turned into a list before the finally block releases the DAO, so
            // the caller gets plain row maps.
            return (List) DBHelper.cacheResultSet2List(artifactDAO.executeQuery("com.ellenix.cfclient.artifact.ArtifactManager.findTaskListByInstId", inHash));
        } catch (Exception e) {
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * 모든 작업 정보를 얻어와서 리턴하는 메소드
     * 
     * @return List <작업 LIST>
     * @throws Exception
     */
    public List findTaskList() throws Exception {
        ArtifactDAO artifactDAO = null;
        try {
            artifactDAO = new ArtifactDAO();
            // This query takes no parameter map, so it is not filtered by instance.
            return (List) DBHelper.cacheResultSet2List(artifactDAO.executeQuery("com.ellenix.cfclient.artifact.ArtifactManager.findTaskList"));
        } catch (Exception e) {
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * 지정한 공정과 TASK의 할당가능한 자원목록 결과를 리턴하는 메소드
     * 
     * @param inHash <hashMap형태의 인자값>
     * @return List <할당가능한 자원 List>
     * @throws Exception
     */
    public List findAvailableArtifactListByInstIdNTaskId(HashMap inHash) throws Exception {
        ArtifactDAO artifactDAO = null;
        try {
            artifactDAO = new ArtifactDAO();
            // inHash is passed to the query as is; no keys are checked or defaulted here.
            return (List) DBHelper.cacheResultSet2List(artifactDAO.executeQuery("com.ellenix.cfclient.artifact.ArtifactManager.findAvailableArtifactListByInstIdNTaskId", inHash));
        } catch (Exception e) {
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * 지정한 Task의 할당가능한 자원목록 결과를 반환하는 메소드
     * 
     * @param inHash <hashMap 형태의 값>
     * @return List <반환받은 할당가능한 자원 리스트>
     * @throws Exception
     */
    public List findAvailableArtifactListByTaskId(HashMap inHash) throws Exception {
        ArtifactDAO artifactDAO = null;
        try {
            artifactDAO = new ArtifactDAO();
            // inHash is passed unchanged to the query for available artifacts of a task.
            return (List) DBHelper.cacheResultSet2List(artifactDAO.executeQuery("com.ellenix.cfclient.artifact.ArtifactManager.findAvailableArtifactListByTaskId", inHash));
        } catch (Exception e) {
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally  {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * 지정한 자원(RES_ID)의 버전 목록을 조회하여 map형태로 리턴하는 메소드
     * 
     * @param inHash <hashMap 형태의 값>
     * @return HashMap <RETURN_LIST에 resource 버전 리스트를 담은 map>
     * @throws Exception
     */
    public HashMap getVersionList(HashMap inHash) throws Exception {

        // Holds the DBHelper result; this method does not open a DAO of its own.
        HashMap returnMap = null;

        try {
            // The version query comes from the resources adaptor key space, not from this class's
            // query keys.
            String key = "cf.resources.adaptor.default.findVersions1";
            // RES_ID is passed both inside inHash and as the single positional argument.
            returnMap = DBHelper.findObjs(key, inHash, new Object[] { (String) inHash.get("RES_ID") });

            // The result map must contain RETURN_LIST; if it does not, the loop below throws
            // NullPointerException, which is passed to ExceptionHandler and rethrown.
            List resourceList = (List) returnMap.get("RETURN_LIST");
            HashMap map = null;

            for (int i = 0; i < resourceList.size(); i++) {
                map = (HashMap) resourceList.get(i);
                // Re-puts CHECKIN_USER_NM through StringHelper.evl with "" as its second argument.
                map.put("CHECKIN_USER_NM", StringHelper.evl(map.get("CHECKIN_USER_NM"), ""));
                // CHECKIN_DT is read as yyyyMMddHHmmss text and written back as yyyy-MM-dd
                // HH:mm:ss; a non-String value fails the cast.
                map.put("CHECKIN_DT", DateHelper.format((String) map.get("CHECKIN_DT"), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));

                // The repository path is computed from each version row after the fields above
                // have been updated.
                map.put("DevRepositoryFilePath",PathHelper.getDevRepositoryFilePath(map));
            }

            // The same list object, now updated in place, is stored back under RETURN_LIST.
            returnMap.put("RETURN_LIST", resourceList);

            return returnMap;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            throw e;
        }
    }

    /**
     * 지정한 공정에 속해있는 모든 정보(INST_ID로만)를 리턴하는 메소드, 결과를 cache resultset형태로 리턴
     * 
     * @param inHash <hashMap 형태의 인자값>
     * @return CacheResultSet <resource객체의 결과값>
     * @throws Exception
     */
    public CacheResultSet findResourcesByInstId(HashMap inHash) throws Exception {
        ArtifactDAO artifactDAO = null;
        try {
            artifactDAO = new ArtifactDAO();
            // Filters only by the values in inHash for this query key, without the writer
            // condition that findResourcesByInstIdNWriter uses.
            return artifactDAO.executeQuery("com.ellenix.cfclient.artifact.ArtifactManager.findResourcesByInstId", inHash);
        } catch (Exception e) {
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally  {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * 지정한 공정에 속해있는 정보를 BIZ_ID, TASK_ID 조건과 함께 리턴하는 메소드
     * 
     * @param inHash <hashMap 형태의 인자값>
     * @return CacheResultSet <resource객체의 결과값>
     * @throws Exception
     */
    public CacheResultSet findResourcesByInstId1(HashMap inHash) throws Exception {
        ArtifactDAO artifactDAO = null;
        try {
            artifactDAO = new ArtifactDAO();

            // The same key names both the SQL template and the executed query.
            String queryKey = "com.ellenix.cfclient.artifact.ArtifactManager.findResourcesByInstId1";

            String BIZ_ID = (String) inHash.get("BIZ_ID");
            String TASK_ID = (String) inHash.get("TASK_ID");

            String BIZ_CONDITION = "";
            String TASK_CONDITION = "";

            // A missing or empty BIZ_ID adds no condition, so every business is included.
            if (BIZ_ID != null && !BIZ_ID.equals("")) {
                // Only numeric ids may be inlined into the SQL
                if (!BIZ_ID.trim().matches("-?\\d+")) {
                    throw new Exception("Invalid BIZ_ID");
                }
                // e.g. BIZ_ID 12 gives " AND G.BIZ_ID = 12 "; the value inserted is the untrimmed
                // text that passed the check above.
                BIZ_CONDITION = " AND G.BIZ_ID = " + BIZ_ID + " ";
            } else {
                BIZ_CONDITION = "";
            }

            // TASK_ID follows the same rule as BIZ_ID: empty means no condition, otherwise digits
            // only.
            if (TASK_ID != null && !TASK_ID.equals("")) {
                // Only numeric ids may be inlined into the SQL
                if (!TASK_ID.trim().matches("-?\\d+")) {
                    throw new Exception("Invalid TASK_ID");
                }
                // e.g. TASK_ID 7 gives " AND F.TASK_ID = 7 ".
                TASK_CONDITION = " AND F.TASK_ID = " + TASK_ID + " ";
            } else {
                TASK_CONDITION = "";
            }            

            // The two fragments are supplied to QueryService.getSQL under BIZ_CONDITION and
            // TASK_CONDITION; an empty fragment leaves that condition out.
            HashMap dynamicWhere = new HashMap();
            dynamicWhere.put("BIZ_CONDITION", BIZ_CONDITION);
            dynamicWhere.put("TASK_CONDITION", TASK_CONDITION);

            // The SQL produced from the template is executed with inHash supplying the remaining
            // query values.
            return artifactDAO.executeQuery(queryKey, QueryService.getInstance().getSQL(queryKey, dynamicWhere), inHash);
        } catch (Exception e) {
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally  {
            DBHelper.release(artifactDAO);
        }
    }
    
    

    /**
     * 지정한 공정에 속해있는 모든 정보(INST_ID로만)를 리턴하는 메소드, 결과를 List형태로 리턴
     * 
     * @param inHash <hashMap 형태의 인자값>
     * @return List <resource객체의 결과값인 List>
     * @throws Exception
     */
    public List findArtifactListByInstId(HashMap inHash) throws Exception {

        // Released in finally, after the rows have been copied into artifactList.
        CacheResultSet crset = null;
        List artifactList = null;

        // Locale
        String locale = StringHelper.evl(inHash.get("SESS_LANG_TYPE"), "ko-KR");

        try {
            // Find resources by instance
            crset = findResourcesByInstId(inHash);
            // A null list from the conversion becomes an empty list, so the method never returns
            // null.
            artifactList = (List) DBHelper.cacheResultSet2List(crset);
            if (artifactList == null) {
                artifactList = new ArrayList();
            }

            // Declare variable
            String resId = null;
            boolean isDeleted = false;
            String isLock = null;
            String devVersionId = null;
            String statusMsg = null;
            String completeType = null;
            String chgType = null;

            // Key duplicate check
            HashMap checkMap = new HashMap();

            // Keep only the last row of each resource
            for (int i = artifactList.size() - 1; i >= 0; i--) {
                // Set resource hash map
                HashMap resourceHash = (HashMap) artifactList.get(i);

                // Retieve value from resource
                resId = StringHelper.evl(resourceHash.get("RES_ID"), "");
                // As in the writer list, every row must carry CHANGE_REASON_CODE, or toString
                // throws NullPointerException.
                isDeleted = resourceHash.get("CHANGE_REASON_CODE").toString().equals("9000");
                isLock = StringHelper.evl(resourceHash.get("IS_LOCK"), "");
                devVersionId = StringHelper.evl(resourceHash.get("DEV_VERSION_ID"), "");
                completeType = StringHelper.evl(resourceHash.get("COMPLETE_TYPE"), "");
                chgType = StringHelper.evl(resourceHash.get("CHG_TYPE"), "");

                if (!checkMap.containsKey(resId)) {
                    // Save current version informations into key with resId
                    checkMap.put(resId, resId);

                    // Only status text and code names are added here; no permission flags or
                    // CHECKBOX_ACCESS are set.
                    if (isDeleted) {
                        statusMsg = MessageHelper.getInstance().getMessage("B120", locale);
                    } else if (!"Y".equals(isLock) && !"N".equals(isLock) || "UPLOAD".equals(completeType) || "COMPLETE".equals(completeType)) {

                        if (devVersionId.length() > 0) {
                            if ("0".equals(devVersionId)) {
                                statusMsg = MessageHelper.getInstance().getMessage("B114", locale) + " " + resourceHash.get("VERSION_ID") + "." + resourceHash.get("DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B118", locale);

                            } else {
                                statusMsg = MessageHelper.getInstance().getMessage("B114", locale) + " " + resourceHash.get("VERSION_ID") + "." + resourceHash.get("DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B122", locale);

                            }
                        } else {
                            statusMsg = MessageHelper.getInstance().getMessage("B121", locale);
                        }
                    } else {
                        // Locked rows always show the checkout user's name with the checkout
                        // versions, since this method does not compare users.
                        statusMsg = resourceHash.get("CHECKOUT_USER_NM") + MessageHelper.getInstance().getMessage("B116", locale) + " " + resourceHash.get("CHECKOUT_VERSION_ID") + "." + resourceHash.get("CHECKOUT_DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B117", locale);

                    }

                    resourceHash.put("COMPLETE_TYPE", completeType);
                    // Display names come from the COMPLETE_TYPE and CHG_TYPE code groups, with
                    // StringHelper.nvl applied with "" as its second argument.
                    resourceHash.put("COMPLETE_TYPE_NAME", StringHelper.nvl(CodeServiceUtil.findCode("COMPLETE_TYPE", completeType), ""));
                    resourceHash.put("CHG_TYPE", chgType);
                    resourceHash.put("CHG_TYPE_NAME", StringHelper.nvl(CodeServiceUtil.findCode("CHG_TYPE", chgType), ""));

                    resourceHash.put("STATUS", statusMsg);

                    // Latest file path
                    resourceHash.put("DevLastestFilePath", PathHelper.getDevLastestFilePath(resourceHash));
                } else {
                    artifactList.remove(i);
                }
            }
            // Kept rows remain in query order.
            return artifactList;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            throw e;
        } finally {
            DBHelper.release(crset);
        }
    }

    /**
     * 지정한 공정에 속해있는 정보를 BIZ_ID, TASK_ID 조건과 함께 조회하여 List형태로 리턴하는 메소드
     * 
     * @param inHash <hashMap 형태의 인자값>
     * @return List <resource객체의 결과값인 List>
     * @throws Exception
     */
    public List findArtifactListByInstId1(HashMap inHash) throws Exception {

        CacheResultSet crset = null;
        List artifactList = null;

        // Locale
        String locale = StringHelper.evl(inHash.get("SESS_LANG_TYPE"), "ko-KR");

        try {
            // Find resources by instance
            crset = findResourcesByInstId1(inHash);
            // Identical to findArtifactListByInstId except that rows come from
            // findResourcesByInstId1, so the BIZ_ID and TASK_ID checks apply.
            artifactList = (List) DBHelper.cacheResultSet2List(crset);
            if (artifactList == null) {
                artifactList = new ArrayList();
            }

            // Declare variable
            String resId = null;
            boolean isDeleted = false;
            String isLock = null;
            String devVersionId = null;
            String statusMsg = null;
            String completeType = null;
            String chgType = null;

            // Key duplicate check
            HashMap checkMap = new HashMap();

            // Keep only the last row of each resource
            for (int i = artifactList.size() - 1; i >= 0; i--) {
                // Set resource hash map
                HashMap resourceHash = (HashMap) artifactList.get(i);

                // Retieve value from resource
                resId = StringHelper.evl(resourceHash.get("RES_ID"), "");
                // Every row must carry CHANGE_REASON_CODE, or toString throws
                // NullPointerException.
                isDeleted = resourceHash.get("CHANGE_REASON_CODE").toString().equals("9000");
                isLock = StringHelper.evl(resourceHash.get("IS_LOCK"), "");
                devVersionId = StringHelper.evl(resourceHash.get("DEV_VERSION_ID"), "");
                completeType = StringHelper.evl(resourceHash.get("COMPLETE_TYPE"), "");
                chgType = StringHelper.evl(resourceHash.get("CHG_TYPE"), "");

                if (!checkMap.containsKey(resId)) {
                    // Save current version informations into key with resId
                    checkMap.put(resId, resId);

                    if (isDeleted) {
                        statusMsg = MessageHelper.getInstance().getMessage("B120", locale);
                    } else if (!"Y".equals(isLock) && !"N".equals(isLock) || "UPLOAD".equals(completeType) || "COMPLETE".equals(completeType)) {

                        if (devVersionId.length() > 0) {
                            if ("0".equals(devVersionId)) {
                                statusMsg = MessageHelper.getInstance().getMessage("B114", locale) + " " + resourceHash.get("VERSION_ID") + "." + resourceHash.get("DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B118", locale);

                            } else {
                                statusMsg = MessageHelper.getInstance().getMessage("B114", locale) + " " + resourceHash.get("VERSION_ID") + "." + resourceHash.get("DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B122", locale);

                            }
                        } else {
                            statusMsg = MessageHelper.getInstance().getMessage("B121", locale);
                        }
                    } else {
                        // No user comparison is made here, so locked rows always show the checkout
                        // user's name.
                        statusMsg = resourceHash.get("CHECKOUT_USER_NM") + MessageHelper.getInstance().getMessage("B116", locale) + " " + resourceHash.get("CHECKOUT_VERSION_ID") + "." + resourceHash.get("CHECKOUT_DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B117", locale);

                    }

                    resourceHash.put("COMPLETE_TYPE", completeType);
                    resourceHash.put("COMPLETE_TYPE_NAME", StringHelper.nvl(CodeServiceUtil.findCode("COMPLETE_TYPE", completeType), ""));
                    resourceHash.put("CHG_TYPE", chgType);
                    resourceHash.put("CHG_TYPE_NAME", StringHelper.nvl(CodeServiceUtil.findCode("CHG_TYPE", chgType), ""));

                    resourceHash.put("STATUS", statusMsg);

                    // Latest file path
                    resourceHash.put("DevLastestFilePath", PathHelper.getDevLastestFilePath(resourceHash));
                } else {
                    artifactList.remove(i);
                }
            }
            // Kept rows remain in query order.
            return artifactList;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            throw e;
        } finally {
            DBHelper.release(crset);
        }
    }

    /**
     * 지정한 공정에 속해있는 작업을 하지 않은 모든 정보(INST_ID로만)를 리턴하는 메소드, 결과를 cache resultset형태로 리턴
     * 
     * @param inHash <hashMap 형태의 인자값>
     * @return CacheResultSet <해당되는 resource 결과값>
     * @throws Exception
     */
    public CacheResultSet findResourcesByInstIdNotWirter(HashMap inHash) throws Exception {
        ArtifactDAO artifactDAO = null;
        try {
            artifactDAO = new ArtifactDAO();
            // Returns the raw result set; findArtifactListByInstIdNotWriter reads it and releases
            // it.
            return artifactDAO.executeQuery("com.ellenix.cfclient.artifact.ArtifactManager.findResourcesByInstIdNotWirter", inHash);
        } catch (Exception e) {
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * 지정한 공정에 속해있는 작업을 하지 않은 모든 정보(INST_ID로만)를 리턴하는 메소드, 결과를 List형태로 리턴
     * 
     * @param inHash <hashMap 형태의 인자값>
     * @return List <해당 되는 resource 의 결과 List>
     * @throws Exception
     */
    public List findArtifactListByInstIdNotWriter(HashMap inHash) throws Exception {
        CacheResultSet crset = null;
        // Filled from checkMap at the end, so its order follows HashMap iteration, not query
        // order.
        ArrayList artifacts = new ArrayList();

        // Locale
        String locale = StringHelper.evl(inHash.get("SESS_LANG_TYPE"), "ko-KR");

        try {
            crset = findResourcesByInstIdNotWirter(inHash);

            // Declare variable
            String resId = null;
            boolean isDeleted = false;
            String isLock = null;
            String devVersionId = null;
            String statusMsg = null;
            String completeType = null;
            String chgType = null;

            // Key duplicate check
            HashMap checkMap = new HashMap();

            // Unlike the other list builders this one walks the result set forward and never
            // removes rows.
            while (crset.next()) {
                HashMap resourceHash = crset.getMap();

                // Retieve value from resource
                resId = StringHelper.evl(resourceHash.get("RES_ID"), "");
                // Every row must carry CHANGE_REASON_CODE, or toString throws
                // NullPointerException.
                isDeleted = resourceHash.get("CHANGE_REASON_CODE").toString().equals("9000");
                isLock = StringHelper.evl(resourceHash.get("IS_LOCK"), "");
                devVersionId = StringHelper.evl(resourceHash.get("DEV_VERSION_ID"), "");
                completeType = StringHelper.evl(resourceHash.get("COMPLETE_TYPE"), "");
                chgType = StringHelper.evl(resourceHash.get("CHG_TYPE"), "");

                // A later row with the same RES_ID replaces the earlier one in checkMap, so the
                // last query row per id is kept, but every row is still decorated below.
                checkMap.put(resId, resourceHash);

                // Status selection is the same as in findArtifactListByInstId, including the
                // checkout-user text for locked rows.
                if (isDeleted) {
                    statusMsg = MessageHelper.getInstance().getMessage("B120", locale);
                } else if (!"Y".equals(isLock) && !"N".equals(isLock) || "UPLOAD".equals(completeType) || "COMPLETE".equals(completeType)) {

                    if (devVersionId.length() > 0) {
                        if ("0".equals(devVersionId)) {
                            statusMsg = MessageHelper.getInstance().getMessage("B114", locale) + " " + resourceHash.get("VERSION_ID") + "." + resourceHash.get("DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B118", locale);

                        } else {
                            statusMsg = MessageHelper.getInstance().getMessage("B114", locale) + " " + resourceHash.get("VERSION_ID") + "." + resourceHash.get("DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B122", locale);

                        }
                    } else {
                        statusMsg = MessageHelper.getInstance().getMessage("B121", locale);
                    }
                } else {
                    statusMsg = resourceHash.get("CHECKOUT_USER_NM") + MessageHelper.getInstance().getMessage("B116", locale) + " " + resourceHash.get("CHECKOUT_VERSION_ID") + "." + resourceHash.get("CHECKOUT_DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B117", locale);

                }

                resourceHash.put("COMPLETE_TYPE", completeType);
                resourceHash.put("COMPLETE_TYPE_NAME", StringHelper.nvl(CodeServiceUtil.findCode("COMPLETE_TYPE", completeType), ""));
                resourceHash.put("CHG_TYPE", chgType);
                resourceHash.put("CHG_TYPE_NAME", StringHelper.nvl(CodeServiceUtil.findCode("CHG_TYPE", chgType), ""));

                resourceHash.put("STATUS", statusMsg);
                // Latest file path
                resourceHash.put("DevLastestFilePath", PathHelper.getDevLastestFilePath(resourceHash));
            }
            // One map per distinct RES_ID is copied out; an empty result set gives an empty list.
            Iterator it = checkMap.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = (String) it.next();
                artifacts.add(checkMap.get(key));
            }
            return artifacts;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            throw e;
        } finally {
            DBHelper.release(crset);
        }
    }

    /**
     * 지정한 공정 TASK에 대해 가능한 반제품의 종류 정보를 반환하는 메소드
     * 
     * @param inHash <hashMap 형태의 인자값>
     * @return List <반제품 종류 결과 List>
     * @throws Exception
     */
    public List findArtifactTypesByInstIdNTaskId(HashMap inHash) throws Exception {
        ArtifactDAO artifactDAO = null;
        try {
            artifactDAO = new ArtifactDAO();
            // inHash is passed unchanged; the rows are converted to a list before the DAO is
            // released.
            return (List) DBHelper.cacheResultSet2List(artifactDAO.executeQuery("com.ellenix.cfclient.artifact.ArtifactManager.findArtifactTypesByInstIdNTaskId", inHash));
        } catch (Exception e) {
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally  {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * select 문을 기동할 때 이용<br>
     * 
     * @return List <resource의 값인 List>
     * @throws Exception
     */
    public List findArtifactSelect() throws Exception {
        ArtifactDAO artifactDAO = null;
        // An empty parameter map is passed, so the query runs without filters from the caller.
        HashMap inHash = new HashMap();
        try {
            artifactDAO = new ArtifactDAO();
            // Same open, query, log and release pattern as the other list queries.
            return (List) DBHelper.cacheResultSet2List(artifactDAO.executeQuery("com.ellenix.cfclient.artifact.ArtifactManager.findArtifactSelect", inHash));
        } catch (Exception e) {
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally  {
            DBHelper.release(artifactDAO);
        }
    }

    /**
     * select 문을 기동할 때 이용<br>
     * 
     * @return List <resource의 값인 List>
     * @throws Exception
     */
    public List findArtifactProc() throws Exception {
        ArtifactDAO artifactDAO = null;
        // Like findArtifactSelect, the query receives an empty parameter map.
        HashMap inHash = new HashMap();
        try {
            artifactDAO = new ArtifactDAO();
            // Rows are converted to a list before the DAO is released in finally.
            return (List) DBHelper.cacheResultSet2List(artifactDAO.executeQuery("com.ellenix.cfclient.artifact.ArtifactManager.findArtifactProc", inHash));
        } catch (Exception e) {
            artifactLogger.println(1, loggerPreFix + e.getMessage());
            throw e;
        } finally  {
            DBHelper.release(artifactDAO);
        }
    }

}
