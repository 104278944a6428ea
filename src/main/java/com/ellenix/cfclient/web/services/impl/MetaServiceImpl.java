/*
 * Builds model data for the metadata screens of a business: the collection list, the metadata
 * form, saving, and current or historical metadata detail. Request values are read through
 * getValueFromRequestById, with "" as the default. Data access goes through one MetaInfoManager
 * that each service instance creates lazily. Each method returns null on success; on failure it
 * logs the message at level 1 with a class-name prefix and returns that message.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cf.web.services.BizService;
import com.ellenix.cfclient.actions.meta.MetaInfoManager;
import com.ellenix.cfclient.actions.meta.MetaUDPManager;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IMetaService;
import com.ellenix.express.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.log.Logger;
import jspeed.base.util.StringHelper;

/**
 * 메타관리 View Service 구현체
 */

public class MetaServiceImpl extends AbstractService implements IMetaService {
	private Logger logger = new Logger ("cf.error.trace");
	/**
	 * Evaluates to "[MetaServiceImpl]" and is prepended to every logged error message.
	 */
	private static final String loggerPrefix = new StringBuilder ("[").append (MetaServiceImpl.class.getSimpleName ()).append (
			"]").toString ();
	
	/**
	 * Created on first use by getMetaInfoManager and reused afterwards; read it only through that
	 * getter so it is never null when used.
	 */
	private MetaInfoManager metaInfoManager;
	
	private MetaInfoManager getMetaInfoManager() {
		if(null == metaInfoManager) {
			this.metaInfoManager = new MetaInfoManager();
		}
		return this.metaInfoManager;
	}
	
	
	/**
	 *  데이터 수집 에 대한 페이지
	 */
	@Override
	public String makeMetaListPage (HttpServletRequest request, HttpServletResponse response, HashMap<String, Object> model) {
		try {
			String bizId = this.getValueFromRequestById (request, "BIZ_ID");
			String bizNm = BizService.getInstance ().findBizName (bizId);
			
			// 수집 list 취득 
			HashMap<String, String> inHash = new HashMap<String, String> ();
			inHash.put ("BIZ_ID", bizId);
			// The collections of the business named by BIZ_ID, which is "" when the parameter is
			// absent.
			List<HashMap<String, Object>> collectList = this.getMetaInfoManager().getCollectListByBizId (inHash);
			
			boolean isSuper = getHelper (request).isSuperUser ();
			model.put ("IS_SUPER", isSuper);
			model.put ("BIZ_NM", bizNm);
			model.put ("COLLECT_LIST", collectList);
			// The count is stored as text, so three collections give "3".
			model.put ("collectCount", String.valueOf (collectList.size ()));

		} catch (Exception e) {
			this.logger.println (1, new StringBuilder (MetaServiceImpl.loggerPrefix).append (e.getMessage ()).toString ());
			return e.getMessage ();
		}
		return null;
	} // end of makeMetaListPage

	
	/**
	 *  데이터 메타정보 form 페이지
	 */
	@Override
	public String makeMetaInfoFormPage (HttpServletRequest request, HttpServletResponse response, HashMap<String, Object> model) {
		try {
			String resId = this.getValueFromRequestById (request, "SRC_ID");
			String collectId = this.getValueFromRequestById (request, "COLLECT_ID");
			String bizId = this.getValueFromRequestById (request, "BIZ_ID");
			String mode = this.getValueFromRequestById (request, "MODE");
			boolean isSuper = this.getHelper (request).isSuperUser ();
			model.put ("IS_SUPER", isSuper);
			
			// DB  리스트 준비
			List<HashMap<String, String>> dbList = new ArrayList<HashMap<String,String>> ();
			// When this lookup returns null, DB_TYPE_LIST is still put into the model, as an empty
			// list.
			HashMap<String, String>[] dbGroupCode =  CodeServiceUtil.findCodeList("DB_TYPE");  
			
			if (dbGroupCode != null) {
				List<HashMap> otherList = new ArrayList<HashMap> ();
				for (HashMap<String,String> map : dbGroupCode) {
					// Entries with CODE "0" go to the front and the rest keep their original
					// order, so codes 2,0,1 become 0,2,1. Every entry needs a non-null CODE for
					// this comparison.
					if (map.get("CODE").equals("0")) { // CODE 0 항목을 맨 앞에 둔다
						// KEY and VALUE are added to the code maps themselves, which the view uses
						// as option key and label.
						map.put ("KEY", map.get ("CODE"));
						map.put ("VALUE", map.get ("CODE_VALUE"));
						dbList.add (map);
					} else {
						otherList.add (map);
					}
				} // end of for loop
				for (HashMap map : otherList) {
					map.put ("KEY", map.get ("CODE"));
					map.put ("VALUE", map.get ("CODE_VALUE"));
					dbList.add (map);
				}
			}
			model.put ("DB_TYPE_LIST", dbList);
			// The column display settings for the CF_RESOURCE_META table, requested with the key
			// "IN_OUT".
			model.put ("CF_RESOURCE_META", MetaUDPManager.getInstance().getUDPColumnDisplays ("CF_RESOURCE_META", "IN_OUT"));
			// 리소스 메타정보
			HashMap<String, String> inHash = new HashMap<>();
			inHash.put ("SRC_ID", resId);
			// SRC_ID is not checked here, so an absent parameter queries with "".
			HashMap<String, Object> metaInfo = this.getMetaInfoManager().getMetaInfoByResId (inHash);
			model.put ("CF_RESOURCE_META__VAL", metaInfo);
			
			// The business name is looked up only when a BIZ_ID was given, but BIZ_ID itself is
			// always put into the model.
			if (!StringHelper.isNull(bizId)) {
				String bizNm = BizService.getInstance ().findBizName (bizId);
				model.put ("BIZ_NM", bizNm);
			}
			model.put ("BIZ_ID", bizId);
			model.put ("COLLECT_ID", collectId);
			model.put ("MODE", mode);
		} catch (Exception e) {
			this.logger.println (1, new StringBuilder (MetaServiceImpl.loggerPrefix).append (e.getMessage ()).toString ());
			return e.getMessage ();
		}
		return null;
	}
	
	
	/**
	 *  메타 정보 등록/수정
	 */
	@Override
	public String updateMetaInfoOrResource (HttpServletRequest request, HttpServletResponse response, HashMap<String, Object> model) {
		try {
			String mode = this.getValueFromRequestById (request, "MODE");
			
			String instId = this.getValueFromRequestById (request, "INST_ID");
			String srcId = this.getValueFromRequestById (request, "SRC_ID");
			String collectId = this.getValueFromRequestById (request, "COLLECT_ID");
			String bizId = this.getValueFromRequestById (request, "BIZ_ID");
			
			// SRC_ID is checked before the parameter map is built or anything is saved.
			ValidationHelper.validNull (srcId, "SRC_ID is null");
			// 파라미터 셋업
			HashMap inHash = new HashMap ();
			// All request parameters are copied first, so the UPD_ID and UPD_DT put afterwards
			// override any request parameters with the same names.
			WebHelper.req2HashMap (request, inHash);
			Object userId = super.getUserId (request);
			inHash.put("UPD_ID", userId.toString ());
			inHash.put("UPD_DT", DateUtil.getCurrentTime());
			
			// The manager receives the complete map, including every request parameter and the two
			// update fields.
			this.getMetaInfoManager().mergeMetaInformation (inHash);
			
			model.put ("COLLECT_ID", collectId);
			model.put ("BIZ_ID", bizId);
			model.put ("MODE", mode);
			// INST_ID reaches the model only when StringHelper.isNull finds a value for it.
			if (!StringHelper.isNull (instId)) {
				model.put ("INST_ID", instId);
			}
		} catch (Exception e) {
			this.logger.println (1, new StringBuilder (MetaServiceImpl.loggerPrefix).append (e.getMessage ()).toString ());
			return e.getMessage ();
		}
		return null;
	}

	
	/**
	 * 선택한 요청건의 메타 정보를 조회한다. 
	 */
	@Override
	public String getMetaInfo(HttpServletRequest request, HttpServletResponse response, HashMap<String, Object> model) {
		try {
			String instId = this.getValueFromRequestById (request, "INST_ID");
			String srcId = this.getValueFromRequestById(request, "SRC_ID");
			
			ValidationHelper.validNull(srcId, "SRC_ID is null");
			
			// 파라미터 셋업 
			HashMap<String, String> inHash = new HashMap<String, String> ();
			inHash.put ("SRC_ID", srcId);
			HashMap<String, Object> metaInfo = this.getMetaInfoManager().getMetaInfoByResId (inHash);

			// A null result leaves the model untouched; otherwise every column is copied with ""
			// in place of missing values.
			if(metaInfo != null) {
				Set<String> keySet = metaInfo.keySet();
				for(String key:keySet) {
					model.put (key, StringHelper.evl (metaInfo.get (key), ""));
				}
				// USE_DB_NM is the DB_TYPE code label for the row's USE_DB_TYPE. A null type is
				// looked up as the text "null".
				model.put("USE_DB_NM", StringHelper.evl (CodeServiceUtil.findCode("DB_TYPE", String.valueOf(metaInfo.get("USE_DB_TYPE"))), ""));
			}
		} catch (Exception e) {
			this.logger.println (1, new StringBuilder (MetaServiceImpl.loggerPrefix).append (e.getMessage ()).toString ());
			return e.getMessage ();
		}
		return null;
	}

	
	
	/**
	 * 변경 이력  상세 정보
	 */
	@Override
	public String getMetaHistoryInfo (HttpServletRequest request, HttpServletResponse response, HashMap<String, Object> model) {
		try {
			String seqNo = this.getValueFromRequestById (request, "SEQ_NO");
			
			ValidationHelper.validNull (seqNo, "SEQ_NO is null");
			
			// 파라미터 셋업
			HashMap<String, String> inHash = new HashMap<> ();
			inHash.put ("SEQ_NO", seqNo);
			// The history row selected by SEQ_NO is copied into the model in the same way as the
			// current metadata.
			HashMap<String, Object> metaInfo = this.getMetaInfoManager().getMetaHistoryInfoBySeqNo (inHash);
			
			if (metaInfo != null) {
				Set<String> keySet = metaInfo.keySet();
				for (String key : keySet) {
					model.put(key, StringHelper.evl(metaInfo.get(key), ""));
				}
				model.put("USE_DB_NM", StringHelper.evl (CodeServiceUtil.findCode("DB_TYPE", String.valueOf (metaInfo.get ("USE_DB_TYPE"))), ""));
			}
		} catch (Exception e) {
			this.logger.println(1, new StringBuilder(loggerPrefix).append(e.getMessage()).toString());
			return e.getMessage();
		}
		return null;
	}	
	
	
	/**
	 * request로 부터 해당 id에 매칭되는 값을 가져온다.
	 *
	 * @param request
	 * @param id
	 * @return String
	 */
	private String getValueFromRequestById (HttpServletRequest request, String id) {
		// Returns "" rather than null when the parameter is absent.
		return this.getWrapper (request).getString(id, "");
	}  // end of getValueFromRequestById
}
