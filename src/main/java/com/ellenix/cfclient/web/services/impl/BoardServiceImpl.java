/*
 * Serves the bulletin board screens: each handler reads request parameters, passes them in a
 * HashMap to BoardMgr to list, view, insert or erase posts, and copies the results into the
 * caller's model map for a template. Every public handler returns null on success and an error
 * string when it catches an exception, so callers detect failure by a non-null return. writeBoard
 * and deleteBoard parse the request as multipart with a size limit taken from the CF_OPTIONS code
 * table, then call chkWriter before changing data. chkWriter uses findWriter to load the stored
 * post and compares its writer with the logged-in user id.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cfclient.bbs.BoardMgr;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IBoardService;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.express.util.LocaleHelper;
import com.ellenix.wfapplication.dao.user.UserDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.http.MultipartRequest;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class BoardServiceImpl extends AbstractService implements IBoardService {

    public BoardServiceImpl() {
    }

    /**
     * 게시글리스트를 보여준다.
     * <br>페이징 처리(Paging) ROWCOUNT, VIEWPAGE
     *
     * @param request
     * @param response
     * @param model
     * @return String errorMessage
     */
    public String getBoardList(HttpServletRequest request, HttpServletResponse response, HashMap model) {

        try {

            // The list handler reads its parameters through a MultipartRequest built on the
            // wrapped request, with no upload size limit, unlike writeBoard and deleteBoard.
            MultipartRequest req = new MultipartRequest(this.getWrapper(request));

            String MENU_ACT_ID = StringHelper.evl(req.getString("MENU_ACT_ID"), "");

            // 게시판 아이디.
            String BBS_ID = StringHelper.evl(req.getString("BBS_ID"), "");
            // 검색조건 옵션
            String SEARCH_OPTION = StringHelper.evl(req.getString("SEARCH_OPTION"), "");
            // 검색 문자열
            String SEARCH_STRING = StringHelper.evl(req.getString("SEARCH_STRING"), "");
            // 뷰페이지
            int viewPage = StringHelper.parseInt(req.getString("viewPage"), 1);
            // 한페이지당 보여지는 행 카운트값.
            int rowCount = StringHelper.parseInt(req.getString("rowCount"), 20);

            // These keys form the input that BoardMgr.getList reads. viewPage and rowCount default
            // to 1 and 20 when missing or not numeric, and are passed as strings, so page 3 of 20
            // rows becomes "3" and "20".
            HashMap inHash = new HashMap();

            inHash.put("BBS_ID", BBS_ID);
            inHash.put("SEARCH_OPTION", SEARCH_OPTION);
            inHash.put("SEARCH_STRING", SEARCH_STRING);
            inHash.put("VIEW_PAGE", String.valueOf(viewPage));
            inHash.put("ROW_COUNT", String.valueOf(rowCount));
            // A literal SQL ordering fragment: posts sort by C.VIEW_ORDER, then by group number
            // descending, then by the reply sort value within each group.
            inHash.put("ORDER_BY", "ORDER BY C.VIEW_ORDER, PAR_BBS_NO DESC, REPLYST");

            HashMap returnHash = new BoardMgr().getList(inHash);

            // TOTAL_COUNT must be present in the result; if it is missing, toString throws a
            // NullPointerException, which the catch below turns into the returned error string.
            int totalCount = StringHelper.parseInt(returnHash.get("TOTAL_COUNT").toString());
            //데이터 목록
            List dataList = (List) returnHash.get("RETURN_LIST");

            //날짜 포맷 설정.
            for (int i = 0; i < dataList.size(); i++) {
                // Each row map is changed in place, and the same list is later put into the model,
                // so the template sees only the rewritten values.
                HashMap map = (HashMap) dataList.get(i);
                //답글의 들여쓰기
                String dep = map.get("REPLYST").toString();
                // The REPLYST sort value is replaced by the indentation text from getBbsDepth, so
                // the template no longer receives the raw sort value.
                map.put("REPLYST", getBbsDepth(dep));

                // The stored timestamp is cut to a display date, converting yyyyMMddHHmmss input
                // to yyyy-MM-dd.
                map.put("WRITE_DT", DateHelper.format(map.get("WRITE_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd"));
            }

            // The inherited setPagingParameter adds the paging values to the model from the page
            // number, page size and total row count.
            setPagingParameter(viewPage, rowCount, totalCount, model);

            model.put("MENU_ACT_ID", MENU_ACT_ID);
            model.put("DATA_LIST", dataList);

            // The board id and search terms are echoed back so the page can keep its current board
            // and search.
            model.put("BBS_ID", BBS_ID);
            model.put("SEARCH_OPTION", SEARCH_OPTION);
            model.put("SEARCH_STRING", SEARCH_STRING);

        } catch (Exception e) {

            e.printStackTrace();

            // If an exception has no message, its toString is returned instead, for example the
            // class name of a bare NullPointerException, so the result stays non-null on failure.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }

        // null tells the caller that the model was filled without error.
        return null;
    }

    /**
     * 게시글을 리턴한다.
     * 넘어오는 게시글번호에 해당하는 게시글을 템플릿에 전송한다.
     *
     * @param request
     * @param response
     * @param model
     * @return String errorMessage
     */
    public String getBoard(HttpServletRequest request, HttpServletResponse response, HashMap model) {

        try {

            // Unlike getBoardList, this handler reads each parameter directly from
            // getWrapper(request), with no multipart parsing.
            int viewPage = StringHelper.parseInt(this.getWrapper(request).getString("viewPage"), 1);
            int rowCount = StringHelper.parseInt(this.getWrapper(request).getString("rowCount"), 20);

            String MENU_ACT_ID = StringHelper.evl(this.getWrapper(request).getString("MENU_ACT_ID"), "");

            // 게시판 아이디.
            String BBS_ID = StringHelper.evl(this.getWrapper(request).getString("BBS_ID"), "");
            // 게시판 번호.
            String BBS_NO = StringHelper.evl(this.getWrapper(request).getString("BBS_NO"), "");
            // 그룹번호
            String PAR_BBS_NO = StringHelper.evl(this.getWrapper(request).getString("PAR_BBS_NO"), "");
            // 부모의 답글정렬값
            String PAR_REPLYST = StringHelper.evl(this.getWrapper(request).getString("PAR_REPLYST"), "");
            // 나의 답글정렬값
            String MY_REPLYST = StringHelper.evl(this.getWrapper(request).getString("MY_REPLYST"), "");
            // 제목,내용,요약
            String SEARCH_OPTION = StringHelper.evl(this.getWrapper(request).getString("SEARCH_OPTION"), "");
            // 검색구문
            String SEARCH_STRING = StringHelper.evl(this.getWrapper(request).getString("SEARCH_STRING"), "");

            HashMap inHash = new HashMap();

            inHash.put("BBS_ID", BBS_ID);
            inHash.put("BBS_NO", BBS_NO);

            // getView is looked up by BBS_ID and BBS_NO. An empty result means no post matched,
            // and both the content and the attachment list then become empty, non-null values.
            HashMap resultMap = new BoardMgr().getView(inHash);
            HashMap bbsMap = null;
            ArrayList attachFiles = null;

            if (resultMap.isEmpty()) {
                bbsMap = new HashMap();
                attachFiles = new ArrayList();
            } else {
                bbsMap = (HashMap) resultMap.get("BBS_CONTENT_MAP");
                attachFiles = (ArrayList) resultMap.get("BBS_ATTACH_LIST");
            }

            //글이 없을 경우
            if (bbsMap == null) {
                // This branch runs only when the result map is non-empty but has no
                // BBS_CONTENT_MAP. When getView returns an empty map, bbsMap is already an empty
                // map, so PAR_BBS_NO and PAR_REPLYST from the request are not copied in.
                bbsMap = new HashMap();
                attachFiles = new ArrayList();

                bbsMap.put("PAR_BBS_NO", PAR_BBS_NO);
                bbsMap.put("PAR_REPLYST", PAR_REPLYST);
            }

            //null이 리턴 될 경우가 있을 때 설정.
            bbsMap.put("PAR_BBS_NO", StringHelper.evl(bbsMap.get("PAR_BBS_NO"), ""));
            // These fields are defaulted to "" so the template never receives null. PAR_BBS_NO
            // keeps any value set just above.
            bbsMap.put("REPLYST", StringHelper.evl(bbsMap.get("REPLYST"), ""));
            bbsMap.put("TITLE", StringHelper.evl(bbsMap.get("TITLE"), ""));
            bbsMap.put("USER_NAME", StringHelper.evl(bbsMap.get("USER_NAME"), ""));
            bbsMap.put("CONTENT", StringHelper.evl(bbsMap.get("CONTENT"), ""));

            //작성자 여부
            boolean isWriter = false;

            // WRITER is cast to BigDecimal, so it must come back numeric. Its string form is
            // compared with the logged-in user id; for example, writer 1001 and user id "1001"
            // make isWriter true.
            if (bbsMap.get("WRITER") != null) {

                String userId = getHelper(request).getUserId().toString();
                String writer = ((BigDecimal) bbsMap.get("WRITER")).toString();

                if (userId.equals(writer)) {
                    isWriter = true;
                }
            }

            // The list page number and size are passed through as strings, so returning to the
            // list restores the same page.
            model.put("viewPage", String.valueOf(viewPage));
            model.put("rowCount", String.valueOf(rowCount));
            model.put("MENU_ACT_ID", MENU_ACT_ID);
            //게시글
            model.put("DATA", bbsMap);

            // attachFiles is null only when a non-empty result lacks BBS_ATTACH_LIST. ATTACH_SIZE
            // is then "0" while ATTACH_LIST is put as null.
            if (attachFiles != null) {

                //첨부파일 개수.
                model.put("ATTACH_SIZE", String.valueOf(attachFiles.size()));

                for (int i = 0; i < attachFiles.size(); i++) {
                    // Each attachment map is changed in place so that its four display fields are
                    // "" instead of null.
                    HashMap map = (HashMap) attachFiles.get(i);
                    // 첨부파일 목록.
                    map.put("BBS_ATTACH", StringHelper.evl(map.get("BBS_ATTACH"), ""));
                    map.put("WRITER", StringHelper.evl(map.get("WRITER"), ""));
                    map.put("WRITE_DATE", StringHelper.evl(map.get("WRITE_DATE"), ""));
                    map.put("BBS_ATTACH_SEQ", StringHelper.evl(map.get("BBS_ATTACH_SEQ"), ""));
                }
            } else {
                model.put("ATTACH_SIZE", "0");
            }
            model.put("ATTACH_LIST", attachFiles);

            //게시글번호
            model.put("BBS_NO", BBS_NO);

            model.put("BBS_ID", BBS_ID);
            model.put("SEARCH_OPTION", SEARCH_OPTION);
            model.put("SEARCH_STRING", SEARCH_STRING);

            //나의 정보.
            model.put("LOGIN_ID", getHelper(request).getUserId());
            model.put("LOGIN_NAME", getHelper(request).getUserName());
            // getDeptId() must not be null here, or toString throws and the whole view returns an
            // error string.
            model.put("LOGIN_DEPT_ID", getHelper(request).getDeptId().toString());

            // This is a provisional department name from the session helper, or "" when it has
            // none.
            model.put("LOGIN_DEPT_NAME", (getHelper(request).getDeptName() != null ? getHelper(request).getDeptName().toString() : ""));

            // IS_WRITER is sent as the string "true" or "false".
            model.put("IS_WRITER", String.valueOf(isWriter));

            //첨부파일 구분자를 설정해서 보낸다.
            model.put("ATTACH_GUBUN", "BBS_SITE");

            // The user record is looked up by the logged-in id. When it is found, its DEP_NAME
            // replaces the helper's department name, even with "" when DEP_NAME is null.
            HashMap userInHash = new HashMap();
            HashMap userOutHash = null;
            userInHash.put("USER_ID", getHelper(request).getUserId());

            userOutHash = new UserDAO().findUserInfoByID(userInHash);

            if (userOutHash != null) {
                model.put("LOGIN_DEPT_NAME", StringHelper.evl(userOutHash.get("DEP_NAME"), ""));
            }

        } catch (Exception e) {
            e.printStackTrace();

            return e.getMessage() != null ? e.getMessage() : e.toString();
        }

        return null;
    }

    /**
     * 작성한 유저가 같은지 체크한다.
     *
     * @param BBS_WRITER_ID
     * @param request
     * @throws Exception
     */
    public void chkWriter(String BBS_WRITER_ID, HttpServletRequest request) throws Exception {

        //로그인한 유저의 Id
        String curLoginuserId = getUserId(request);

        // A null BBS_WRITER_ID, which findWriter returns when the post or its WRITER is missing,
        // never equals the user id, so the check throws.
        if (!curLoginuserId.equals(BBS_WRITER_ID)) {
            // The error text is message B166 in the language of the request locale, and it becomes
            // the handler's returned error string.
            throw new Exception(MessageHelper.getInstance().getMessage("B166", LocaleHelper.getLangCD(request.getLocale())));
        }
    }

    /**
     * 작성한 유저가 같은지 체크한다(게시글번호 있을 시. 게시글 수정, 삭제)
     *
     * @param request
     * @throws Exception
     */
    public void chkWriter(HttpServletRequest request) throws Exception {

        // 게시글 수정시에 작성자 검사를 해야한다.

        //게시글번호가 넘어오는 것은 게시글 수정(답글포함), 삭제의 경우 검사를 한다.

        if (!StringHelper.isNull(request.getParameter("BBS_NO"))) {
            // The check runs only when a BBS_NO is sent, meaning an edit, reply edit or delete; a
            // new post skips it.
            chkWriter(findWriter(request), request);
        }
    }

    /**
     * 저장된 게시글의 작성자 아이디를 조회한다.
     *
     * @param request
     * @return String 작성자 아이디 (게시글이 없으면 null)
     * @throws Exception
     */
    private String findWriter(HttpServletRequest request) throws Exception {

        // BBS_ID defaults to "" while BBS_NO is passed unchanged, using the same lookup keys as
        // getBoard.
        HashMap inHash = new HashMap();
        inHash.put("BBS_ID", StringHelper.evl(request.getParameter("BBS_ID"), ""));
        inHash.put("BBS_NO", request.getParameter("BBS_NO"));

        HashMap resultMap = new BoardMgr().getView(inHash);

        if (resultMap == null || resultMap.isEmpty()) {
            return null;
        }

        HashMap bbsMap = (HashMap) resultMap.get("BBS_CONTENT_MAP");

        if (bbsMap == null || bbsMap.get("WRITER") == null) {
            return null;
        }

        // WRITER is returned as its string form, the same form getBoard compares against the user
        // id.
        return bbsMap.get("WRITER").toString();
    }

    /**
     * 게시글을 입력처리 한다.
     * 게시글 등록, 수정, 답글작성 및 수정을 처리한다.
     *
     * @param request
     * @param response
     * @param model
     * @return String errorMessage
     */
    public String writeBoard(HttpServletRequest request, HttpServletResponse response, HashMap model) {

        try {

            // BOARD_UPLOAD_SIZE is in megabytes and defaults to "50", giving 50 * 1024 * 1024 =
            // 52,428,800 bytes. A non-numeric code throws NumberFormatException, which is returned
            // as the error. The int product stays positive only up to 2047.
            int uploadFileSize = Integer.parseInt(
                    CodeServiceUtil.findCode("CF_OPTIONS", "BOARD_UPLOAD_SIZE", "50")
            ) * 1024 * 1024;

            MultipartRequest req = new MultipartRequest(request, uploadFileSize);

            //게시글번호가 빈값이 아니면 작성자 검사를 한다.
            chkWriter(req); //게시글번호 null 이면 게시글을 올릴 때 이므로 상관없음.

            // chkWriter runs first, so a writer mismatch throws before doInsert can change data.
            // Only when doInsert returns true are all request parameters copied into the model for
            // the next page; a false result leaves the model unchanged and still returns null.
            if (new BoardMgr().doInsert(req)) {
                Enumeration enumm = req.getParameterNames();

                while (enumm.hasMoreElements()) {

                    String key = (String) enumm.nextElement();
                    model.put(key, req.getParameter(key));

                }
            }

        } catch (Exception e) {

            e.printStackTrace();

            // Unlike the view handlers, this returns getMessage() directly, with no toString
            // fallback.
            return e.getMessage();
        }

        return null;
    }

    /**
     * 게시글을 삭제 처리한다.
     * 작성자 체크 후 삭제
     *
     * @param request
     * @param response
     * @param model
     * @return String errorMessage
     */
    public String deleteBoard(HttpServletRequest request, HttpServletResponse response, HashMap model) {
        try {

            int uploadFileSize = Integer.parseInt(
                    CodeServiceUtil.findCode("CF_OPTIONS", "BOARD_UPLOAD_SIZE", "50")
            ) * 1024 * 1024;

            MultipartRequest req = new MultipartRequest(request, uploadFileSize);

            // BBS_NO is put into the model before the writer check, so it is present even when the
            // check throws.
            model.put("BBS_NO", req.getString("BBS_NO", ""));

            //작성자 검사 게시글번호가 빈값이 아니면 작성자 검사를 한다.
            chkWriter(req);

            // doErase receives only the post number and the current user id as WRITER; BBS_ID is
            // not passed.
            HashMap inHash = new HashMap();

            //게시글번호
            inHash.put("BBS_NO", req.getString("BBS_NO", ""));
            //작성자
            inHash.put("WRITER", getUserId(req));

            // On a successful erase, every request parameter is copied into the model, as in
            // writeBoard.
            if (new BoardMgr().doErase(inHash)) {
                Enumeration enumm = req.getParameterNames();

                while (enumm.hasMoreElements()) {

                    String key = (String) enumm.nextElement();
                    model.put(key, req.getParameter(key));

                }
            }

        } catch (Exception e) {

            e.printStackTrace();

            return e.getMessage();
        }

        return null;
    }

    /**
     * 답글 들여쓰기.
     * 답글정렬값에서 "A"의 위치만큼 "[RE]"를 붙이고 앞에 공백을 넣는다.
     *
     * @param replyst 답글정렬값
     * @return String
     */
    private String getBbsDepth(String replyst) {

        String depth = "";		//답글의 깊이
        String frontSpace = "";  //앞 공백

        // The depth is the index of the first "A". If there is no "A" (index -1) or it comes first
        // (index 0), there is no indentation.
        int pos = replyst.indexOf("A");

        if (pos <= 0) {
            return depth;
        }

        // Each level adds one "[RE]", and each level after the first adds one leading "&nbsp;".
        // For example, "BBA" gives pos 2, which yields "&nbsp;[RE][RE]".
        for (int i = 0; i < pos; i++) {
            depth += "[RE]";

            if (i > 0) {
                frontSpace = "&nbsp;" + frontSpace;
            }
        }

        return frontSpace += depth;
    }

}
