/*
 * Caches user-defined column definitions by table name: the single instance, when first created,
 * reads every row returned by MetaUDPInfoDAO.findObjs(null) and turns each row into a WebColumn
 * appended to the list for its TBL_NAME. getColumnInfo returns the cached list for a table, and
 * getUDPColumnDisplays wraps each of its columns in a WebColumnDisplay for the given inOut value.
 */
package com.ellenix.cfclient.actions.meta;

import com.ellenix.express.util.tag.WebColumn;
import com.ellenix.express.util.tag.WebColumnDisplay;
import com.ellenix.wfapplication.dao.meta.MetaUDPInfoDAO;

import java.util.ArrayList;
import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.property.PropertyService;
import jspeed.base.util.StringHelper;

public class MetaUDPManager {
	private static volatile MetaUDPManager m_singleton = null;

	@SuppressWarnings({ "rawtypes", "synthetic-access"})
	public static MetaUDPManager getInstance(){
		// Double-checked locking on the volatile field builds only one instance, and the
		// constructor's init load runs inside the lock.
		if (m_singleton == null) {
            synchronized (PropertyService.class) {
                if (m_singleton == null) {
                    m_singleton = new MetaUDPManager();
                }
            }
        }
        return m_singleton;	
	}
	@SuppressWarnings({ "rawtypes", "synthetic-access" })
	private HashMap<String,ArrayList<WebColumn>> data; 
	
	private MetaUDPManager() {
		init();
	}
	
	public ArrayList<WebColumnDisplay> getUDPColumnDisplays(String tblName, String inOut) throws Exception{
		ArrayList<WebColumnDisplay> result = new ArrayList<WebColumnDisplay>();
		ArrayList<WebColumn> list = getColumnInfo(tblName);
		if(list != null){
			for(WebColumn col : list){
				WebColumnDisplay wd = new WebColumnDisplay(col, inOut);
				result.add(wd);
			}
		} else {
			return result;
		}
		return result;
	}
	public ArrayList<WebColumn> getColumnInfo(String tblName){
		return data.get(tblName);
	}
	public void init(){
		try {
			// A new map is assigned before reading, so calling init again reloads the cache; if
			// reading fails, the stack trace is printed and the map keeps only the rows added so
			// far.
			data = new HashMap<String,ArrayList<WebColumn>>();
			MetaUDPInfoDAO dao = new MetaUDPInfoDAO();
			CacheResultSet rs = dao.findObjs(null);
			while(rs.next()){
				addData(rs);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "unused", "unchecked" })	
	private void addData(CacheResultSet rs) throws Exception {
		ArrayList<WebColumn> list = data.get(rs.getString("TBL_NAME"));
		if(list == null) {
			list = new ArrayList<WebColumn>();
			data.put(rs.getString("TBL_NAME"), list);
		}
		// Columns are appended in result-set order, and a missing COL_DESC is stored as "".
		WebColumn col = new WebColumn(rs.getString("COL_NAME"), rs.getString("INPUT_TYPE"), rs.getString("DATA_TP_CD"), rs.getString("NULL_YN"));
		col.setComment(StringHelper.nvl(rs.getString("COL_DESC"),""));
		col.setDefaultValueConf(rs.getString("DEFAULT_VAL"));
		col.setListValueConf(rs.getString("COL_ATTR"));
		col.setSize(rs.getInt("DATA_SIZE"));
		col.setTitle(rs.getString("DISPLAY_NAME"));
				
		list.add(col);
	}
}
