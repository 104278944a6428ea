/*
 * Query helpers that turn result rows into delimited strings, plus builders for JSON-shaped text
 * used by step combos. Each ByDWR method opens a CommonDAO and runs one named query with
 * positional parameters. It joins columns with "^" and rows with ",", then closes the result set
 * and DAO in finally, swallowing any close errors. The Map form of buildJSON writes one entry per
 * key and renders each entry's list of HashMap rows with the List form.
 */
package com.ellenix.wfapplication.util;

import com.itplus.common.dao.CommonDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.Logger;

public class GetTaskIdsUtil {
	private Logger logger = new Logger( "cf.user.log");

	public static void main(String[] args) throws Exception{

	}

	/**
	 * Rows with CODE/VALUE become "c1^v1,c2^v2", and no rows give "". A null column is appended as
	 * the text "null". Query errors are printed and rethrown to the caller.
	 */
	public String getGroupCodeByDWR(String group_code) throws Exception
	{
		CommonDAO commonDAO = null;
		CacheResultSet crs = null;
		String returnVal="";

		try{
			commonDAO = new CommonDAO();
			String query_key = "com.ellenix.site.dao.common.GetGroupCodeDAO.selectGroupCode";
			Object[] params = {group_code};
			crs = commonDAO.executeQuery(query_key, params);

			while( crs.next() ) {
				returnVal += crs.getString("CODE");
				returnVal += "^";
				returnVal += crs.getString("VALUE");
				returnVal += ",";
			}

			//마지막 , 뺀다.
			if( returnVal.length() > 0 ){
				// Drops the comma left after the last row. The length guard matters because
				// substring(0, -1) on an empty string would throw.
				returnVal = returnVal.substring(0, returnVal.length() -1 );
			}
		}
		catch( Exception ex ){
			ex.printStackTrace();
			throw ex;
		}
		finally{
			if( crs != null){try{crs.close();}catch(Exception ex){} crs = null;}
			if( commonDAO != null){try{commonDAO.close();}catch(Exception ex){} commonDAO = null;}
		}
		return returnVal;
	}






	/**
	 * Each row yields three fields, KEY, VALUE and TASK_ID, giving "k^v^t,..."; an empty result
	 * gives "".
	 */
	public String getArtifactFileByDWR(String proc_id) throws Exception
	{
		CommonDAO commonDAO = null;
		CacheResultSet crs = null;
		String returnVal="";

		try{
			commonDAO = new CommonDAO();
			String query_key = "com.ellenix.site.dao.taskPlan.TaskPlanEstablishWorkDAO.selectArtifactFileList";
			Object[] params = {proc_id};
			crs = commonDAO.executeQuery(query_key, params);

			while( crs.next() ) {
				returnVal += crs.getString("KEY");
				returnVal += "^";
				returnVal += crs.getString("VALUE");
				returnVal += "^";
				returnVal += crs.getString("TASK_ID");
				returnVal += ",";
			}

			//마지막 , 뺀다.
			if( returnVal.length() > 0 ){
				returnVal = returnVal.substring(0, returnVal.length() -1 );
			}
		}
		catch( Exception ex ){
			ex.printStackTrace();
			throw ex;
		}
		finally{
			if( crs != null){try{crs.close();}catch(Exception ex){} crs = null;}
			if( commonDAO != null){try{commonDAO.close();}catch(Exception ex){} commonDAO = null;}
		}
		return returnVal;
	}













	/**
	 * Filters by both process id and step code, and returns the same key^value,... shape as
	 * getGroupCodeByDWR.
	 */
	public String getTaskIdsByDWR(String proc_id, String step_cd) throws Exception{
		CommonDAO commonDAO = null;
		CacheResultSet crs = null;
		String returnVal="";

		//proc id 로 태스크아이디들을 검색하여 반환한다 (format : task_id^task_desc,... == key^value,...)
		try{
			commonDAO = new CommonDAO();
			String query_key = "com.ellenix.site.dao.common.GetTaskCodeDAO.selectTaskCode";
			Object[] params = {proc_id, step_cd};
			crs = commonDAO.executeQuery(query_key, params);

			while( crs.next() ) {
				returnVal += crs.getString("KEY");
				returnVal += "^";
				returnVal += crs.getString("VALUE");
				returnVal += ",";
			}

			//마지막 , 뺀다.
			if( returnVal.length() > 0 ){
				returnVal = returnVal.substring(0, returnVal.length() -1 );
			}
		}
		catch( Exception ex ){
			ex.printStackTrace();
			throw ex;
		}
		finally{
			if( crs != null){try{crs.close();}catch(Exception ex){} crs = null;}
			if( commonDAO != null){try{commonDAO.close();}catch(Exception ex){} commonDAO = null;}
		}
		return returnVal;
	}





	// Step Combo 용 List JSON Building
	public String buildJSON(Map listMap , String title, String keys) {
		// Returns null for a null map. The output has the shape {"title": {"KEYS": "keys", "k1":
		// [...], ...}} with CRLF and tab indentation. Keys are cast to String and values to List
		// of HashMap rows, so other types throw ClassCastException.
		if (listMap == null) return null;
		List bizRolUsers=null;

		StringBuffer returnJSON = new StringBuffer("\r\n{\"" + title + "\":\r\n\t{");
		returnJSON.append("\r\n\t\t\"KEYS\" : \"" + keys + "\",");   // Key Information Assign

		String key="";

		int size=listMap.size();

		int k=0;
		Iterator actListMap = listMap.entrySet().iterator();
		while(actListMap.hasNext()){
			if(k!=0) returnJSON.append(",");  // 첫 항목 앞에는 comma 를 붙이지 않는다
			Map.Entry pE = (Map.Entry)actListMap.next();
			key = (String)pE.getKey();
			bizRolUsers = (List)pE.getValue();
			// Each list is rendered with a two-tab prefix. A null list makes the nested call
			// return null, which StringBuffer appends as the text "null".
			returnJSON.append(buildJSON(bizRolUsers, key, "\r\n\t\t"));
			k++;
		}

		returnJSON.append("\r\n\t}\r\n}");

		logger.println(128, getClass().getName() + " : result : " + returnJSON);

		return returnJSON.toString();
	}

	public String buildJSON(List list, String title, String prefix) {

		HashMap map = null;
		// The spaces after "[" are padding. The final deleteCharAt removes the last row's trailing
		// comma, or, for an empty list, one of these spaces rather than the bracket.
		StringBuffer returnJSON = new StringBuffer(prefix + "\"" + title + "\":" + prefix + "[     ");
		Object key = "";
		Object value = "";

		if (list == null) return null;

		int size = list.size();

		for (int k = 0; k < size; k++) {
			map = (HashMap)list.get(k);

			// Fields appear in HashMap iteration order, not insertion order.
			Iterator it = map.entrySet().iterator();
			returnJSON.append( prefix + "\t{");
			while (it.hasNext()) {
				java.util.Map.Entry e = (java.util.Map.Entry)it.next();
				value = e.getValue();
				key = e.getKey();
				// Every value is written inside quotes through string concatenation, so numbers
				// become strings and null becomes "null".
				returnJSON.append( prefix + "\t\t\"" + key + "\": \"" + value + "\"," );
			}

			int lastCharIndex = returnJSON.length();
			// Removes the comma after the row's last field. For a row {A=1}, the buffer holds {,
			// then "A": "1", then the comma is dropped and }, closes the row.
			returnJSON.deleteCharAt(lastCharIndex-1);
			returnJSON.append( prefix + "\t}," );

		}

		int lastCharIndex = returnJSON.length();
		returnJSON.deleteCharAt(lastCharIndex-1);



		returnJSON.append( prefix + "]");

		return returnJSON.toString();
	}

}
