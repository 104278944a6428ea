package com.ellenix.cfclient.web.services.impl;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jspeed.base.http.HttpRequestWrapper;

public class DeployServiceImpl extends AbstractService implements IDeployService
{

	/**  배포 실행 취소 처리 
	 */
	public String cancelDeployBuild( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		// Returns null on success, or the exception message on failure.
		try
		{
			DeployService.getInstance().cancelDeployRun( request.getParameter( "DEPLOY_ID" ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	

	/**
	 * 그룹 배포 폼정보를 얻음
	 */
	public String getCreateGroupFormInfo( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		try
		{
			HttpRequestWrapper req = getWrapper( request );
			String deployGroupId = req.getString( "DEPLOY_GROUP_ID" , "" );
			HashMap inHash = new HashMap();
			inHash.put( "DEPLOY_GROUP_ID" , deployGroupId );
			HashMap map = DeployService.getInstance().getDeployManager().findDeployGroupByDeployGroupId( inHash );
			
			// An empty map stands in for a missing group, so the later lookups and
			// DEPLOY_GROUP_MAP never see null.
			if(map == null)
				map = new HashMap();
			
			// Builds "--;00;01;...;23;" with a trailing ';'.
			String hourVal = "--;" ; //시 선택 목록 ("--" 다음 00~23, ';' 구분)
			String hourTmp = "";
			for(int i=0; i < 24; i++)
			{
				hourTmp = new Integer(i).toString();
				if(i < 10) hourTmp = "0" + hourTmp;
				hourVal += hourTmp + ";";
			}
			
			// Builds "--;00;...;59;" in the same format.
			String minuteVal = "--;" ;			
			String minuteTmp = "";
			for(int i=0; i < 60; i++)
			{
				minuteTmp = new Integer(i).toString();
				if(i < 10) minuteTmp = "0" + minuteTmp;
				minuteVal += minuteTmp + ";";
			}

			// DEFAULT_DT is always present, but DEFAULT_HOUR and DEFAULT_MIN exist only for "R"
			// schedules.
			model.put("DEFAULT_DT", "");

			String expectedDeployDt = (String)map.get("EXPECTED_DEPLOY_DT");
			// Only reserved ("R") schedules fill the defaults. The stored value needs at least 12
			// characters: characters 0-7 give the date, 8-9 the hour and 10-11 the minute. A
			// shorter value throws, and the exception message is returned.
			if("R".equals((String)map.get("SCHEDULE_TYPE")) && expectedDeployDt != null){
				model.put("DEFAULT_DT", expectedDeployDt.substring(0, 8));
				model.put("DEFAULT_HOUR", expectedDeployDt.substring(8, 10));
				model.put("DEFAULT_MIN", expectedDeployDt.substring(10, 12));
			}

			model.put("HOUR_VALUE", hourVal);
			model.put("MINUTE_VALUE", minuteVal);
			
			model.put("DEPLOY_GROUP_MAP", map);
			
			model.put("USER_ID", getUserId(request));
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}
	
	
	/**
	 * 그룹 배포 처리 
	 */
	public String createGroupDeploy( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		try
		{
			HttpRequestWrapper req = getWrapper( request );
			String deployGroupId = req.getString( "DEPLOY_GROUP_ID" , "" );
			HashMap inHash = new HashMap();
			inHash.put( "DEPLOY_GROUP_ID" , deployGroupId );
			List deployGroupList = DeployService.getInstance().getDeployManager().findDeployListByDeployGroupId( inHash );
			
			if(deployGroupList != null)
			{
			
				for(HashMap map : (List<HashMap>)deployGroupList )
				{
					try
					{
						// Each deploy map is marked IS_DEPLOY = "Y" before it is passed to
						// executeDeploy.
						map.put( "IS_DEPLOY" , "Y" );
						DeployService.getInstance().executeDeploy(false, map);
					}
					catch ( Exception e )
					{
						// If any single deploy fails, every deploy in the group is cancelled,
						// including ones not yet reached in the loop, and the loop stops. A
						// missing DEPLOY_ID throws here and the exception reaches the outer catch.
						for(HashMap cancelMap : (List<HashMap>)deployGroupList )
						{
							DeployService.getInstance().cancelDeployRun( cancelMap.get( "DEPLOY_ID" ).toString() );
						}
						e.printStackTrace();
						break;
					}
				}
			}
			
			// Rebuilds the form model after deploying. Any error string it returns is ignored
			// here.
			getCreateGroupFormInfo( request , response , model );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	

	/**
	 * 그룹 배포 실행 취소 처리 
	 */
	public String cancelGroupDeployBuild( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		try
		{
			HttpRequestWrapper req = getWrapper( request );
			String deployGroupId = req.getString( "DEPLOY_GROUP_ID" , "" );
			HashMap inHash = new HashMap();
			inHash.put( "DEPLOY_GROUP_ID" , deployGroupId );
			List deployGroupList = DeployService.getInstance().getDeployManager().findDeployListByDeployGroupId( inHash );
			
			if(deployGroupList != null)
			{
			
				for(HashMap map : (List<HashMap>)deployGroupList )
				{
					DeployService.getInstance().cancelDeployRun( map.get( "DEPLOY_ID" ).toString() );
				}
			}
			
			getCreateGroupFormInfo( request , response , model );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	

	
	/**
	 * 통합 배포 처리 
	 */
	public String createGroupMergeDeploy( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		try
		{
			HttpRequestWrapper req = getWrapper( request );
			String deployGroupId = req.getString( "DEPLOY_GROUP_ID" , "" );
			HashMap inHash = new HashMap();
			inHash.put( "DEPLOY_GROUP_ID" , deployGroupId );
			inHash.put( "SCHEDULE_TYPE" , req.getString( "SCHEDULE_TYPE" , "I" ) );
			inHash.put( "EXPECTED_DEPLOY_DT" , req.getString( "EXPECTED_DEPLOY_DT" , "" ) );
			inHash.put("USER_ID",getUserId(request));
			
			//SCHEDULE_TYPE 이 R 인 경우 시작일시를 예정 배포일시로 지정
			if(req.getString( "SCHEDULE_TYPE" , "I" ).equals("R")){
				inHash.put("START_DT", req.getString( "EXPECTED_DEPLOY_DT" , "" ));
			}
			
			DeployService.getInstance().executeMultiDeploy(  inHash );
			
			getCreateGroupFormInfo( request , response , model );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	

	/**
	 * 통합 배포 예약취소 처리 
	 */
	public String cancelGroupMergeDeployBuild( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		try
		{
			HttpRequestWrapper req = getWrapper( request );
			String deployGroupId = req.getString( "DEPLOY_GROUP_ID" , "" );
			DeployService.getInstance().cancelGroupDeployRun( deployGroupId );
			getCreateGroupFormInfo( request , response , model );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	

	
}
