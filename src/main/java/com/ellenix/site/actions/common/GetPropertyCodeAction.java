/*
 * Exposes every entry of the property table named by PROPERTY_NAME as KEY/VALUE maps and passes
 * the list itself to genOutputHash. Exceptions are reported as MESSAGE in the param block instead
 * of being thrown.
 */
package com.ellenix.site.actions.common;

import com.ellenix.express.server.actions.ExpressAction;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import jspeed.base.property.PropertyService;

public class GetPropertyCodeAction extends ExpressAction {
	
    public HashMap execute(HashMap inHash) throws Exception {
        HashMap outputHash = new HashMap();
        HashMap param = new HashMap();
        List rtnList = new ArrayList();
        try {
            String groupCode = (String) inHash.get("PROPERTY_NAME");
            Hashtable hash = PropertyService.getInstance().getPropertyTable(groupCode);
            // Hashtable key enumeration has no defined order, so the returned rows come out
            // unsorted.
            Enumeration enumm = hash.keys();
            String key=null;
            while ( enumm.hasMoreElements() ) {
            	key = ( String )enumm.nextElement();
                
                HashMap map = new HashMap();
                map.put("KEY", key);
                map.put("VALUE", hash.get(key));
                rtnList.add(map);
            }
            // Unlike GetGroupCodeAction, the List is handed over directly rather than converted to
            // an array.
            genOutputHash(outputHash, rtnList);
        } catch (Exception e) {
            param.put("MESSAGE", e.getMessage());
            genParamHash(outputHash, param);
            e.printStackTrace();
        }
        return outputHash;
    }

}
