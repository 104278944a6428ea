/*
 * Keeps one process-wide registry of BatchDeployTimer objects keyed by deploy-conf id and runs the
 * batch-related database updates beside it. At startup loadBatchThreadFromDatabase reads the
 * config rows, folds rows sharing a DEPLOY_CONF_ID into one map whose COLLECT_ID is a comma list,
 * and starts a timer for each map that passes the initial time check. Saving, deleting and
 * progress updates then cancel, replace or drop the timer for one id, so at most one registered
 * timer exists per key.
 */
package com.ellenix.cfclient.deploy;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cfclient.deploy.batch.BatchDeployTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.util.StringHelper;

public class DeployConfBatchThreadManager {
	
	protected final Logger logger							= LogService.getInstance().getLogger("cf.batch.history.log");
	/**
	 * Keys come from String.valueOf of the id, so an Integer 5 and the string "5" reach the same
	 * entry.
	 */
	private HashMap<String, BatchDeployTimer> batchThreadMap = new HashMap<String, BatchDeployTimer>();	//key = DEPLOY_CONF_ID
	/**
	 * Created eagerly once; the private constructor leaves getInstance as the only way to reach
	 * the registry.
	 */
	private static DeployConfBatchThreadManager singleton	= new DeployConfBatchThreadManager();
	
	public static DeployConfBatchThreadManager getInstance() {
		return singleton;
	}
	
	private DeployConfBatchThreadManager(){
	}
	
	@SuppressWarnings("unchecked")
	public void loadBatchThreadFromDatabase() throws Exception{
		try {
		
			String queryKey = "cf.deploy.DeployConfMgr.loadDeployConfFromDbtoHashMap".trim();
			List<HashMap> resultList = (List<HashMap>) DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, null));
			// With no config rows nothing is registered and no timer starts.
			if (resultList == null || resultList.isEmpty()) return;
			
			List<HashMap> deployCollectList = new ArrayList<HashMap>();
			deployCollectList.add(resultList.get(0));
			
			int compareConfId = Integer.parseInt(String.valueOf(resultList.get(0).get(DeployConfConstants.DEPLOY_CONF_ID)));
			
			// Folding only merges adjacent rows, so it depends on the query returning rows grouped
			// by id: (1,A),(1,B),(2,C) becomes [{1,"A,B"}, {2,"C"}].
			for(int i = 1; i < resultList.size(); i++)
			{
				int lastDeployCollectListIndex = deployCollectList.size()- 1;
				
				int currentConfId = Integer.parseInt(String.valueOf(resultList.get(i).get(DeployConfConstants.DEPLOY_CONF_ID)));
				String collectId = String.valueOf(deployCollectList.get(lastDeployCollectListIndex).get("COLLECT_ID"));
				
				if(compareConfId == currentConfId)
				{
					// 이전 DEPLOY_CONF_ID와 같은 DEPLOY_CONF_ID인 경우
					// COLLECT_ID만 추가 시켜준다.
					collectId += "," + String.valueOf(resultList.get(i).get("COLLECT_ID"));
					// The first row of each group is changed in place, and its COLLECT_ID grows by
					// one entry per following row with the same id.
					deployCollectList.get(lastDeployCollectListIndex).put("COLLECT_ID", collectId);
				}else{
					// 이전 DEPLOY_CONF_ID와 현재의 DEPLOY_CONF_ID가 다른 경우
					compareConfId = currentConfId;
					deployCollectList.add(resultList.get(i));					
				}
			}
			
			logger.println(128, "<<BATCH>>  deploy count : " + deployCollectList.size());
			
			int index = 0;
			for(HashMap map : deployCollectList ){
				logger.println(128, "<<BATCH>> deploy collect [" + index + "] th ");
				logger.println(128, "<<BATCH>> deploy conf id : " + map.get(DeployConfConstants.DEPLOY_CONF_ID));
				logger.println(128, "<<BATCH>> collect ids : " + map.get("COLLECT_ID"));
				
				index++;
			}
			
			for(HashMap map : deployCollectList ){
				String confId =  String.valueOf(map.get(DeployConfConstants.DEPLOY_CONF_ID));
				
				// Rows that fail the check get no timer and no registry entry.
				if(checkDataFromMapInInitializingTime(map))
				{
					BatchDeployTimer batchTimer = new BatchDeployTimer();
					batchThreadMap.put(confId,batchTimer);
					batchTimer.startTimer(map);
				}else{
					logger.println(128, "<<BATCH>>  ["+map.get(DeployConfConstants.DEPLOY_CONF_ID)+"] is earlier timer thread");
				}
			}
		}catch(Exception e){
			// The error is logged and rethrown, but timers started before the failure stay
			// registered and running.
			logger.print(1, e.getMessage());
			throw e;
		}
	}
	
	/**
	 * COLLECT_ID is rebuilt from COLLECT_ID_LIST before any timer starts, so the model must carry
	 * that list. Any existing timer for the id is cancelled before its replacement is stored.
	 */
	public void insertUpdateBatchThread(HashMap model) throws Exception{
		
		String deployConfId = String.valueOf(model.get(DeployConfConstants.DEPLOY_CONF_ID));
		
		model.put("COLLECT_ID", makeCollectIdsFromMap(model));
		
		if(batchThreadMap.containsKey(deployConfId))
		{
			logger.println(128, "<<BATCH>>  =================== exist thread update ");
			
			BatchDeployTimer thread = batchThreadMap.get(deployConfId);			
			
			if ( thread != null ) {
				thread.cancel();
				thread = null;
			}
			
			thread = new BatchDeployTimer();
			batchThreadMap.put(deployConfId,thread);
			thread.startTimer(model);
		}else {
			logger.println(128, "<<BATCH>>  ==================== new Timer Thread create");
			BatchDeployTimer newTimer = new BatchDeployTimer();
			batchThreadMap.put(deployConfId, newTimer);
			newTimer.startTimer(model);
		}
		
	}
	

	/**
	 * An id with no registered timer is ignored; otherwise the timer is cancelled and its entry
	 * removed.
	 */
	public void deleteBatchThread(HashMap model) throws Exception{
		
		String confId = String.valueOf(model.get(DeployConfConstants.DEPLOY_CONF_ID));
	
		if(batchThreadMap.containsKey(confId))
		{
			BatchDeployTimer thread = batchThreadMap.get(confId);
			
			if ( thread != null ) {
				thread.cancel();
				thread = null;
			}
			
			batchThreadMap.remove(confId);
			logger.println(128, "<<BATCH>>  timer thread ["+confId+"] is stop and delete" );
		}
	}
	/**
	 * The update query runs first. Then a registered timer is restarted only when its
	 * getIsActive() returns "Y", and it gets the same inHash map that was used for the update.
	 */
	public void updateProgressNLastBatchTimeByConfId( HashMap inHash) throws Exception
	{
		String key =  "cf.deploy.batch.BatchDeployThread.updateLastTime";
		
		logger.println(128, "<<BATCH>>  * DEPLOY_CONF_ID : " + StringHelper.evl(inHash.get("DEPLOY_CONF_ID"),""));
		logger.println(128, "<<BATCH>>  * LAST_BATCH_TIME : " + StringHelper.evl(inHash.get("LAST_BATCH_TIME"),"")); 
		logger.println(128, "<<BATCH>>  * PROGRESS_YN : " + StringHelper.evl(inHash.get("PROGRESS_YN"),""));
		
		CFCommonDAO commonDAO = null;
		
		try{
			commonDAO = new CFCommonDAO();
			commonDAO.executeUpdate(key, inHash);
			
			BatchDeployTimer thread = null;
			String deployConfId = String.valueOf(inHash.get("DEPLOY_CONF_ID"));
			logger.println(128, " <<BATCH>> target thread ID : " + deployConfId); 
			thread = batchThreadMap.get(deployConfId) ;
			
			if(thread !=  null && thread.getIsActive().equals("Y"))
			{
				logger.println(128, "<<BATCH>> thread ["+deployConfId+"] is Active timer thread. restart.... " );
				
				thread.cancel();
				thread = null;
				thread = new BatchDeployTimer();
				batchThreadMap.put(deployConfId,thread);
				thread.startTimer(inHash);
			}
		}finally{
			// The DAO is released even when the update or the restart throws.
			DBHelper.release(commonDAO);
		}
	}
	
	public int getErrorCountFromBatchInfo(HashMap inHash) throws Exception{
		
		String key =  "cf.deploy.batch.BatchDeployThread.getErrorcountBySysTypeNCollectId".trim();
		
		logger.println(128, "* SYS_TYPE : " + StringHelper.evl(inHash.get("SYS_TYPE"),""));
		logger.println(128, "* COLLECT_ID :" + StringHelper.evl(inHash.get("COLLECT_ID"), "") );
		
		HashMap result = DBHelper.cacheResultSet2HashMap(DBHelper.findObjs(key, inHash)); 
		
		// The query result must hold a CNT value that parses as an int; a missing CNT becomes
		// "null" and parseInt throws NumberFormatException.
		int returnCount = Integer.parseInt(String.valueOf(result.get("CNT")));
		return returnCount;
		
	}
	
	public void updateConfProgressStatus(HashMap<String,String> inHash) throws Exception{
		String key= "cf.deploy.batch.BatchDeployThread.updateConfProgressStatus";

		logger.println(128, "<<BATCH>>  deployConfId : " + inHash.get("DEPLOY_CONF_ID") );
		logger.println(128, "<<BATCH>>  progrese:" + inHash.get("PROGRESS_YN") );
		
		CFCommonDAO commonDAO =  null;
		
		try{
			commonDAO = new CFCommonDAO();
			commonDAO.executeUpdate(key, inHash);
		}catch(Exception e){
			throw e;
		}finally{
			DBHelper.release(commonDAO);
		}
	}
	
	/**
	 * Returns false only when ACTIVE_YN equals N in any case and NEXT_DEPLOY_TIME, read as
	 * yyyyMMddHHmmss, is already before now. A missing ACTIVE_YN becomes "null" and passes, and an
	 * unparseable time with ACTIVE_YN N throws ParseException.
	 */
	private boolean checkDataFromMapInInitializingTime(HashMap map) throws Exception{
		
		String active_yn = String.valueOf(map.get(DeployConfConstants.ACTIVE_YN));
		String nextTime = String.valueOf(map.get(DeployConfConstants.NEXT_DEPLOY_TIME));
		
		if(active_yn.equalsIgnoreCase("N"))
		{
			Date now = Calendar.getInstance(Locale.KOREA).getTime();
			Date nextDate = new SimpleDateFormat ("yyyyMMddHHmmss").parse(nextTime);
			if(nextDate.before(now)){
				return false;
			}
		}
		
		return true;
			
	}
		
	/**
	 * Entries of COLLECT_ID_LIST may be maps, which give their COLLECT_ID, or plain values, which
	 * give their string form.
	 */
	private String collectIdOf(Object entry) {
		if (entry instanceof Map) {
			return String.valueOf(((Map) entry).get("COLLECT_ID"));
		}
		return String.valueOf(entry);
	}
	
	/**
	 * Returns "" for a missing or empty list, otherwise a comma-joined list such as
	 * [{COLLECT_ID=A}, "B"] giving "A,B".
	 */
	private String makeCollectIdsFromMap(HashMap model) throws Exception{
		String collectId = "";
		
		List colList = (ArrayList) model.get("COLLECT_ID_LIST");
		
		if(colList == null || colList.isEmpty())
		{	
			return collectId;
		}else {
			collectId = collectIdOf(colList.get(0));
			
			int size = colList.size();
			for(int i = 1; i < size;i++)  {
				collectId += "," + collectIdOf(colList.get(i));
			}
		}
		return collectId;
	}
}
