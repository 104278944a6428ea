/*
 * Turns a common-code group, named by GROUP_CODE, into a list of KEY/VALUE maps (code and name)
 * returned through genOutputHash, optionally sorted by name. Failures are not rethrown: the
 * exception text goes into the param block as MESSAGE.
 */
package com.ellenix.site.actions.common;

import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.util.CodeServiceUtil;
import com.ellenix.wfapplication.util.AppCompare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jspeed.admin.code.CommonCodeModel;

public class GetGroupCodeAction extends ExpressAction {
	
    public HashMap execute(HashMap inHash) throws Exception {
        HashMap outputHash = new HashMap();
        HashMap param = new HashMap();
        List rtnList = new ArrayList();
        try {
            String groupCode = (String) inHash.get("GROUP_CODE");
            Collection codeModels = CodeServiceUtil.getCodeList(groupCode);
            if (inHash.get("ORDER_BY")!=null) {
                // Any non-null ORDER_BY value, whatever its content, sorts the collection in place
                // with the name comparator before conversion.
                Collections.sort((List) codeModels, new AppCompare(AppCompare.NAME_SORT));
            }
            CommonCodeModel ccm = null;
            for (Iterator itor = codeModels.iterator(); itor.hasNext();) {
                ccm = (CommonCodeModel) itor.next();
                
                HashMap map = new HashMap();
                map.put("KEY", ccm.getCommonCode());
                map.put("VALUE", ccm.getCommonName());
                rtnList.add(map);
            }
            // Converted to a HashMap array for genOutputHash; an empty group yields a zero-length
            // array.
            HashMap[] maps = (HashMap[]) rtnList.toArray(new HashMap[rtnList.size()]);
            genOutputHash(outputHash, maps);
        } catch (Exception e) {
            param.put("MESSAGE", e.getMessage());
            genParamHash(outputHash, param);
            e.printStackTrace();
        }
        return outputHash;
    }

}
