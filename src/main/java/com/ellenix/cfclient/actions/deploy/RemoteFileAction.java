/*
 * Browses files on a remote collect target. It first reads the collect options to report the
 * DOWNLOAD_YN flag. Then, by MODE, it lists folders, lists a directory's child files (FILE and
 * DTREE) or searches files, returning the rows as an array of maps. An unknown MODE gets message
 * 6034 in the user's language. Unlike the other actions, a failure is both recorded in the
 * parameter hash and rethrown.
 */
package com.ellenix.cfclient.actions.deploy;

import com.ellenix.cf.rt.biz.BizManager;
import com.ellenix.cfclient.deploy.RemoteFileManager;
import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.helper.MessageHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;

public class RemoteFileAction extends ExpressAction {
    protected final Logger logger = LogService.getInstance().getLogger("cf.error.trace");

	public HashMap execute(HashMap lMap) throws Exception {

		HashMap output = new HashMap();
		HashMap param = new HashMap();

		try {
			RemoteFileManager manager = new RemoteFileManager();
			BizManager bizMng = new BizManager();
			CacheResultSet repOptions = bizMng.findCollectOptionByCollectId(lMap);

			// Only the first option row is read; if none exists, DOWNLOAD_YN is left out of the
			// parameters.
			if (repOptions.next()) {
				param.put("DOWNLOAD_YN", repOptions.getString("DOWNLOAD_YN"));
			}
			
			// 폴더목록 조회
			if ("FOLDER".equals(lMap.get("MODE"))) {
				List list = manager.findFoldersExplorerByBizId(lMap);
				HashMap[] returnMap = new HashMap[list.size()];

				returnMap = (HashMap[]) list.toArray(returnMap);
				genOutputHash(output, returnMap);
				param.put("MESSAGE", "");

			// 하위 파일목록 조회
			} else if ("FILE".equals(lMap.get("MODE"))) {
				logger.println(128,"================ Remote File Action===========");
				
				String sPath = (String) lMap.get("SPATH");
				if(sPath!=null&&!"".equals(sPath)){
				  // SPATH arrives URL-encoded and is decoded as UTF-8, so a%2Fb becomes a/b, then
				  // written back into the request map before the lookup.
				  sPath = URLDecoder.decode(sPath, "UTF-8");
				}
				if(sPath!=null&&sPath.length()>0){
					lMap.put("SPATH",sPath);
				}
				
				List list = manager.findChildFilesByDir(lMap);
				HashMap[] returnMap = new HashMap[list.size()];

				returnMap = (HashMap[]) list.toArray(returnMap);
				genOutputHash(output, returnMap);
				param.put("MESSAGE", "");

				// 파일검색
			} else if ("FILE_SEARCH".equals(lMap.get("MODE"))) {
				List list = manager.findChildFileSearchByDir(lMap);
				HashMap[] returnMap = new HashMap[list.size()];

				returnMap = (HashMap[]) list.toArray(returnMap);
				genOutputHash(output, returnMap);
				// The search term SNAME is echoed back in the parameters.
				param.put("SNAME", lMap.get("SNAME"));
				param.put("MESSAGE", "");
			}else if ("DTREE".equals(lMap.get("MODE"))) {
				// DTREE uses the same lookup as FILE but does not decode SPATH first.
				List list = manager.findChildFilesByDir(lMap);
				HashMap[] returnMap = new HashMap[list.size()];

				returnMap = (HashMap[]) list.toArray(returnMap);
				genOutputHash(output, returnMap);
				param.put("MESSAGE", "");
			}else {
				param.put("MESSAGE", MessageHelper.getInstance().getMessage("6034", getLangCD()));;
			}

			genParamHash(output, param);
		} catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			e.printStackTrace();
            throw e;
		}

		return output;
	}
}
