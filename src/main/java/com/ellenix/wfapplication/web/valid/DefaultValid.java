/*
 * Runs workflow validation checks, each returning a localized error message when the check fails
 * and null when it passes. Most checks query the database through DAOs and read counts or flags
 * from the result rows. isAllCompleteForDevDone opens one connection and runs the
 * checkout-request, development, build-success and build-object checks in that order. It stops at
 * the first message and releases the connection in finally. artifactNameValid only builds file
 * names and returns them as a JSON array.
 */
package com.ellenix.wfapplication.web.valid;

import com.ellenix.cf.interfaces.cp.SourceQualityLoadDAO;
import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqDAO;
import com.ellenix.express.server.dao.MCommonDAO;
import com.ellenix.express.server.util.MessageBundle;
import com.ellenix.site.dao.buildobject.BuildObjectMgr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.base.util.StringHelper;

import org.json.JSONArray;

public class DefaultValid implements IValid{
    /**
     * 배포 요청시 유효성 검사
     * - 1. 기 배포 완료상태인 경우 상위버전이 있는지 검사 
     * 
     * @param deployId
     * @param sysType
     * @param langType
     * @param resIds
     * @throws Exception
     */
    public String deployValid(String deployId, String sysType, String langType, String[] resIds ) throws Exception{
        // Only sysType "R" is checked; any other value passes with null, and a null sysType throws
        // here.
        if(sysType.equals("R")){
            DeployManager dm = new DeployManager();
            HashMap param = new HashMap();
            // deployId must parse as a decimal number, or BigDecimal throws NumberFormatException.
            param.put("DEPLOY_ID", new BigDecimal(deployId));
            param.put("SYS_TYPE", sysType);
            CacheResultSet rs = dm.findDeployedHignVersionByDeployId(param, resIds);

            
            StringBuffer msg = new StringBuffer();
            // Each row is one deployment that already holds a higher version; e.g. a row with
            // VERSION_ID 3 and DEV_VERSION_ID 2 adds "NAME :: PATH 3.2" and a newline.
            while(rs.next()){
                msg.append(rs.getString("DEPLOY_NAME")).append(" :: ").append(rs.getString("SRC_PATH")).append(" ").append( rs.getString("VERSION_ID") ).append(".").append( rs.getString("DEV_VERSION_ID")).append(" \n");
            }
            
            // An empty buffer means no higher version was found, so the request passes; otherwise
            // the localized warning follows the listed rows.
            if( msg.length() > 0 ){
                msg.append( MessageBundle.getInstance().getMessage( "defaultValid.messsage.already.deploy.upper.version", langType, "" ) );
                return msg.toString();
            }
            
        }
        return null;
    }
    
    
    /**
     * 소스품질 등급 유효성
     * - 1. 소스품질 등급이 낮은 경우
     * - 2. static 검사 항목 중 필수 항목이 있는 경우.
     * @param instId
     * @param writer
     * @param langType
     * @throws Exception
     */
    public String sourceQualityValid( String instId, String writer, String langType ) throws Exception{
        SourceQualityLoadDAO dao = new SourceQualityLoadDAO();
        try{
            HashMap inHash = new HashMap();
            // Both instId and writer must be numeric strings because they are bound as BigDecimal.
            inHash.put( "INST_ID", new BigDecimal( instId ) );
            inHash.put( "SESS_USER_ID", new BigDecimal( writer ) );
            CacheResultSet rs = dao.chkSourceQualityByUserId( inHash );
            // The first failing row ends the scan and its RES_FULL_PATH prefixes the message;
            // passing rows are skipped.
            while ( rs.next() ) {
                // A null CNT fails the resource outright, whatever its quality level.
                if ( rs.getObject( "CNT" ) == null ) {
                    return rs.getString( "RES_FULL_PATH" ) + MessageBundle.getInstance().getMessage( "defaultValid.messsage.necessary.pass", langType, "" );
                } else {
                    // With CNT present, failure needs both level 3 or higher and at least one
                    // NECESSARY item; e.g. level 3 with NECESSARY 0 passes.
                    if ( rs.getInt( "SRC_QUALITY_LVL" ) >= 3 && rs.getInt( "NECESSARY" ) > 0 ) {
                        return rs.getString( "RES_FULL_PATH" ) + MessageBundle.getInstance().getMessage( "defaultValid.messsage.necessary.pass", langType, "" );
                    }
                }
            }
        }finally{
            // The DAO is closed whether the scan returns early, finishes or throws.
            dao.close();
        }
        return null;
    }
    
    public String chkOutInReqValid(DBAssistant db, HashMap inHash ) throws Exception {
        CheckOutInReqDAO dao = new CheckOutInReqDAO(db);
        // USER_ID is copied to REQ_USER_ID in the caller's own map, which keeps the added key
        // after the call.
        inHash.put( "REQ_USER_ID", inHash.get( "USER_ID" ) );
        int count = dao.selectNotCompleteReqCount( inHash );
        
        // Any unfinished checkout or checkin request blocks; SESS_LANG_TYPE, with ko-KR in its
        // place when absent, picks the message language.
        if ( count > 0 ) {
            return MessageBundle.getInstance().getMessage(
                                                      "checkoutinreq.alert.exist.chkoutinreq.list", StringHelper
                                                            .evl( inHash.get( "SESS_LANG_TYPE" ), "ko-KR" ),
                                                      "There are resources in your resource request list." );
        } else {
            return null;
        }

    }
    
    public String resourceDevValid(MCommonDAO dao, HashMap inHash ) throws Exception {
        String key = "com.ellenix.valid.DefaultValid.resourceDevValid";
        CacheResultSet crs = dao.executeQuery( key, inHash );
        
        // Only the first row is read, and no row at all passes. The unfinished count is tested
        // before the total, so a list with unfinished resources reports that rather than
        // emptiness.
        if ( crs.next() ) {
            if ( crs.getInt( "NOT_COMPLETED_COUNT" ) > 0 ) {
                return MessageBundle.getInstance().getMessage(
                                                              "resource.alert.no.develop.source",
                                                              StringHelper.evl( inHash.get( "SESS_LANG_TYPE" ),
                                                                        "ko-KR" ),
                                                              "There are not checkin resources in your develop list." );
            } else if ( crs.getInt( "ALL_RES_COUNT" ) == 0 ) {
                // An empty development list fails even though nothing in it is unfinished.
                return MessageBundle.getInstance().getMessage( "resource.alert.develop.is.empty",
                                                          StringHelper.evl( inHash.get( "SESS_LANG_TYPE" ),
                                                                            "ko-KR" ),
                                                          "There are no resources in your develop list." );
            }
        }
        return null;
        
    }
    
    public String buildSuccessValid(MCommonDAO dao, HashMap inHash ) throws Exception {
        String key = "com.ellenix.valid.DefaultValid.deployResultSuccessValid";
        CacheResultSet crs = dao.executeQuery( key, inHash );
        // The same message is returned by every failing branch below.
        String msg = MessageBundle.getInstance().getMessage( "defaultValid.messsage.not.exist.build.success.result", StringHelper.evl( inHash.get( "SESS_LANG_TYPE" ),"ko-KR" ), "There is no successful test deploy result." );
        
        // No summary row fails here, unlike resourceDevValid, where no row passes.
        if ( crs.next() ) {
            // A RES_COUNT of zero skips all further checks and passes.
            if ( crs.getInt( "RES_COUNT" ) > 0 ) {
                // Copy and build checks run only when SUCCESS_YN is "S"; any other value, null
                // included, fails.
                if("S".equals( crs.getString( "SUCCESS_YN" ))){
                    key = "com.ellenix.valid.DefaultValid.resCopySuccessValid";
                    crs = dao.executeQuery( key, inHash );
                    
                    // A missing copy row does not fail; control moves on to the build query.
                    if(crs.next()){
                        if(crs.getInt( "NO_COPY_COUNT" ) > 0){
                            return msg;
                        }
                    }
                    
                    key = "com.ellenix.valid.DefaultValid.buildSuccessValid";
                    crs = dao.executeQuery( key, inHash );
                    
                    if(crs.next()){
                        if(crs.getInt( "NO_BUILD_COUNT" ) > 0){
                            return msg;
                        }
                    }
                }else{
                    return msg;
                }
            } 
        } else {
            return msg;
        }
        
        return null;
    }
    
    public String getBuildObjComplete( HashMap inHash ) throws Exception {
        BuildObjectMgr dao = new BuildObjectMgr();
        HashMap buildObjLoad = dao.findBuildObjLoadListByInstIdNUserId( inHash );
        List dataList = null;
        if ( buildObjLoad != null ) {
            dataList = ( List ) buildObjLoad.get( "RETURN_LIST" );
        }
        
        // A null result or an absent RETURN_LIST becomes an empty list, which passes with null.
        if ( dataList == null ) {
            dataList = new ArrayList();
        }
        int size = dataList.size();
        for ( int i = 0; i < size; i++ ) {
            HashMap map = ( HashMap ) dataList.get( i );
            String status = StringHelper.evl( map.get( "STATUS" ), "" );
            String result = StringHelper.evl( map.get( "RESULT" ), "" );
            String objCnt = StringHelper.evl( map.get( "OBJ_CNT" ), "" );
            // Every entry needs STATUS "A", RESULT "S" and an OBJ_CNT other than "0". For example,
            // A, S, "0" fails, while an empty OBJ_CNT passes because only "0" is rejected.
            if ( "A".equals( status ) ) {
                if ( "S".equals( result ) && !"0".equals( objCnt ) ) {
                    continue;
                } else {
                    return MessageBundle.getInstance().getMessage(
                                                                  "defaultValid.messsage.no.get.build.objects",
                                                                  StringHelper.evl( inHash.get( "SESS_LANG_TYPE" ),
                                                                            "ko-KR" ),
                                                                  "You didn't get your build objects." );
                }
            } else {
                return MessageBundle.getInstance().getMessage( "defaultValid.messsage.no.get.build.objects",
                                                          StringHelper.evl( inHash.get( "SESS_LANG_TYPE" ),
                                                                            "ko-KR" ),
                                                          "You didn't get your build objects." );
            }
        }
        return null;
    }
    
    /**
     * 개발 완료 전 점검 (반출/반입 요청, 개발 완료, 빌드 성공, 빌드 객체)
     */
    public String isAllCompleteForDevDone( String instId, String writer, String langType ) throws Exception {
        CFCommonDAO db = null;
        try{
            db = new CFCommonDAO();
            // The MCommonDAO wraps the CFCommonDAO's connection, so every query of the four checks
            // uses that one connection.
            MCommonDAO dao = new MCommonDAO( db.getQueryHelper().getConnection() );
            HashMap inHash = new HashMap();
            // Ids go in as strings here, unlike the BigDecimal binding in deployValid and
            // sourceQualityValid.
            inHash.put( "INST_ID", instId );
            inHash.put( "USER_ID", writer );
            inHash.put( "SESS_LANG_TYPE", langType );
            
            // Each check runs only if all earlier ones returned null.
            String msg = null;
            //1. check out / in list 
            msg = chkOutInReqValid(db.getDBAssistant(), inHash );
            if ( msg != null ) {
                return msg;
            } 
            
            //2. 개발 완료여부
            msg = resourceDevValid(dao, inHash );
            if ( msg != null ) {
                return msg;
            } 
            
            //3. 빌드 성공여부
            msg = buildSuccessValid(dao, inHash );
            if ( msg != null ) {
                return msg;
            }
            
            //4. 빌드 객체 성공여부
            msg = getBuildObjComplete( inHash );
            if ( msg == null ) {
                return null;
            } else {
                return msg;
            }
        }catch(Exception e){
            // The exception is printed and rethrown unchanged, and finally still releases the
            // connection.
            e.printStackTrace();
            throw e;
        }finally{
            DBHelper.release(db);
        }
    }
    
    /**
     * 아티팩트 명세 점검
     * */
    public String artifactNameValid( String instId, String writer, String langType, String[] bizId, String[] artifactType, String[] fileName) throws Exception{
        JSONArray jsonArray = new JSONArray();
        String delim = "_";
        // bizId and fileName must be at least as long as artifactType, since their indexes follow
        // it.
        int forSize = artifactType.length;
        String[] artifactName = new String[forSize];
        
        for(int i = 0; i < forSize ; i++){
            String artifactTypeCd = artifactType[i];
            String artifactTypeNm = CodeServiceUtil.findCode( "ARTIFACT_TYPE", artifactTypeCd );
            
            // A name without a dot yields the whole name as its extension, because lastIndexOf
            // returns -1. For example, bizId B1, code T named N, instId 7 and file a.txt give
            // B1_T_N_7.txt.
            String extName = fileName[i].substring(fileName[i].lastIndexOf(".")+1);
            artifactName[i] = bizId[i] + delim + artifactTypeCd + delim + artifactTypeNm + delim + instId + "." + extName;
            jsonArray.put( artifactName[i] );
        }
        // Always returns a JSON array string, "[]" when there are no artifacts, so this never
        // reports a failure.
        return jsonArray.toString();
    }
    
    /**
     * 파일 확장자 점검
     * */
    public String fileExtentionCheckValid(String[]  fileName) throws Exception{
        int forSize = fileName.length;
        String FILE_EXTENSION_EXCLUDE = CodeServiceUtil.findCode( "CF_OPTIONS", "FILE_EXTENSION_EXCLUDE" );
        // Without a FILE_EXTENSION_EXCLUDE option every file passes.
        if(FILE_EXTENSION_EXCLUDE == null) return null;
        // Runs of whitespace, comma, semicolon, pipe or dot separate entries; e.g. "exe, .bat;sh"
        // yields exe, bat and sh, while a leading separator adds an empty entry.
        List excludeList = Arrays.asList( FILE_EXTENSION_EXCLUDE.split( "[\\s,;|.]+" ) );
        
        for(int i = 0; i < forSize ; i++){
            // A trailing dot gives an empty extension, which the length test keeps from matching
            // an empty entry. The match is case-sensitive, so EXE does not hit exe.
            String extName = fileName[i].substring(fileName[i].lastIndexOf(".")+1);
            // The extension is matched against the separate list entries of the option text.
            if(extName.length() > 0 && excludeList.contains( extName )){
                // The first excluded extension found is returned, and its message is looked up in
                // ko-KR whatever the user's language.
                return extName + MessageBundle.getInstance().getMessage( "defaultValid.messsage.exclude.file.extention", "ko-KR", "file extention exclude." );
            }
        }
        
        return null;
    }
}
