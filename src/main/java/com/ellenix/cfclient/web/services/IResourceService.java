/*
 * Declares the resource operations. They cover baselines, check-outs, source and version views,
 * diffs, check-in, resource maps, resource lists and trees, remote servers, file copies, artifact
 * upload and source quality details. Most methods take the request, the response and a raw HashMap
 * and return a String. The exceptions are setSourceViewControl, which returns void, and the last
 * four methods, which declare throws Exception. Two of those last four also take no response.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IResourceService extends IService {
	String getBaselineList(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getCheckOutList(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getSource(HttpServletRequest request, HttpServletResponse response,
			HashMap param);

	String getResource(HttpServletRequest request, HttpServletResponse response,
			HashMap param);

	String getLastestSource(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getVersionList(HttpServletRequest request,
			HttpServletResponse response, HashMap param);



	/**
	 * doDiff and doDiff_sc share one signature and differ only by name. doRemoteDiff further down
	 * is a third diff entry point.
	 */
	String doDiff(HttpServletRequest request, HttpServletResponse response,
			HashMap param);

	String doDiff_sc(HttpServletRequest request, HttpServletResponse response,
			HashMap param);



	String checkInForm(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getTagList(HttpServletRequest request, HttpServletResponse response,
			HashMap param);

	String getMappingList(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getToServerFormInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	/**
	 * setSourceViewControl is the only method here with no return value. Callers see its effect
	 * only through the objects they pass in.
	 */
	void setSourceViewControl(HttpServletRequest request,
			HttpServletResponse response, HashMap param);



	String getCheckInAtServerInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String checkInAtServer(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String checkIn(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String deleteResourceMap(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String saveResourceMap(HttpServletRequest request,
			HttpServletResponse response, HashMap param);
	/**
	 * 영향도분석을 통해 추가적으로 매핑할 소스를 추가하는 기능
	 */
	String saveResourceMapImpact(HttpServletRequest request, HttpServletResponse response, HashMap param);

	/**
	 * Four list variants take the same arguments: index, tree, plain and select.
	 * getWritableResourceListTreeInstance below adds a fifth, writable tree variant.
	 */
	String getResourceListIndexInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getResourceListTreeInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getResourceListInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getResourceListSelectInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getResourceMapForm(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getResourceMapView(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getResourceStatusInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getSmartClientForm(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getCmCallForm(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getSynchronizeForm(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getWritableResourceListTreeInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap param);

	String getTreeViewInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap param);



	String getMyBizList(HttpServletRequest request,
			HttpServletResponse response, HashMap param);
	/**
	 * putBizIdDataIntoModel sits beside getMyBizList and has the same request, response and map
	 * signature.
	 */
	String putBizIdDataIntoModel(HttpServletRequest request,
			HttpServletResponse response, HashMap param);



	String getResourceServerList(HttpServletRequest request,
			HttpServletResponse response, HashMap param);



	String getFileSource(HttpServletRequest request, HttpServletResponse response, HashMap param);
	String doRemoteDiff(HttpServletRequest request, HttpServletResponse response, HashMap param);



	String getResourceBrowserLeftList(HttpServletRequest request,HttpServletResponse response, HashMap param);
	String executeSourceSync(HttpServletRequest request,HttpServletResponse response, HashMap param);

	String getRemoteServerList(HttpServletRequest request,
			HttpServletResponse response, HashMap param) ;

	String saveNewResourceMap(HttpServletRequest request, HttpServletResponse response, HashMap param) ;

	String copyFileToServer(HttpServletRequest request,
			HttpServletResponse response, HashMap param) ;


	String getResManageList(HttpServletRequest request,
			HttpServletResponse response, HashMap param);



	String getArtifactsUploadInfo(HttpServletRequest request,HttpServletResponse response, HashMap param) ;
	String artifactUpload(HttpServletRequest request,HttpServletResponse response, HashMap param) ;

	/**
	 * These two quality-detail methods take no response object and declare throws Exception.
	 * Callers must handle that exception, unlike with most methods in this interface.
	 */
	String getSourceQualityRuleDetail(HttpServletRequest request, HashMap param) throws Exception;
	String getSourceQualityDetail(HttpServletRequest request, HashMap param) throws Exception;
	/**
	 * getResourceMapConf and saveResourceMapConf keep the full servlet signature but also declare
	 * throws Exception.
	 */
	String getResourceMapConf(HttpServletRequest request, HttpServletResponse response, HashMap param) throws Exception;
	String saveResourceMapConf(HttpServletRequest request, HttpServletResponse response, HashMap param) throws Exception;


}
