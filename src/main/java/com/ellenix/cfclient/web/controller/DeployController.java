/*
 * Spring multi-action controller for the deployment screens. Each public handler creates a fresh
 * model map and passes it, with the request and response, to one IDeployService call that fills
 * it. That call returns null on success or an error message, and the handler uses this to choose
 * its fixed view name or "error_page" with ERROR_MESSAGE. The injected service is the only shared
 * state, so it must be set through setService before any handler except defalutMethod runs.
 * Several handlers share a service call and differ only in view name, and a few chain into another
 * handler instead of building their own result.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IDeployService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class DeployController extends MultiActionController
{

	/**
	 * Handlers keep all per-request data in local models, so this injected reference is the
	 * controller's only field; it stays null until the setter is called.
	 */
	IDeployService deployService;

	/**
	 * By JavaBeans naming the bean property is service, not deployService, so wiring must use that
	 * name.
	 */
	public void setService(IDeployService service) {
		this.deployService = service;
	}
	public IDeployService getService() {
		return deployService;
	}

	/**
	 * 
	 * Default Access Method
	 * 
	 */
	public ModelAndView defalutMethod(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// The container applies this encoding to parameters only if none was read earlier in the
		// request; the model stays empty, so the login view gets no data from here.
		request.setCharacterEncoding("UTF-8");
		HashMap model = new HashMap();

		String viewName = "login_page";
		
		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 배포관리 Frame
	 * 
	 */
	public ModelAndView frame(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		final String DEFAULT_VIEW = "deploy_frame_page";
		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		msg = deployService.getScheduleTypeList(request, response, model);
		String statusMsg = deployService.getStatusList(request, response, model);
		// Both lookups run even when the first fails, and the first non-null message wins. If
		// schedule types return null and statuses return an error, the status error is shown; if
		// both fail, only the schedule-type error is shown.
		if(msg == null) msg = statusMsg;
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		// The menu ids are added on the error path too, so error_page also receives them.
		model.put("MENU_ACT_ID",     deployService.getString(request, "MENU_ACT_ID"));
		model.put("PAR_MENU_ACT_ID", deployService.getString(request, "PAR_MENU_ACT_ID"));
		
		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 배포 조회
	 * 
	 */
	public ModelAndView view(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_view_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		// view is also the fallback target of instance_view and of op_work_form, so a change to
		// this lookup or view name affects those screens as well.
		msg = deployService.getDeploy(request, response, model);
		// A null message means success; any non-null text switches to the shared error page, and
		// whatever the service already put into the model stays in place.
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 배포 신청 FORM
	 * 
	 */
	public ModelAndView create_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_create_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.getCreateFormInfo(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 배포 신청
	 * 
	 */
	public ModelAndView create(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_create_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		// Whatever createDeploy changes happens inside the service call, before the view is
		// chosen; the controller only sees the returned message.
		msg = deployService.createDeploy(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 배포 수정 FORM
	 * 
	 */
	public ModelAndView modify_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_modify_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.getModifyFormInfo(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 배포 수정
	 * 
	 */
	public ModelAndView modify(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_modify_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.modifyDeploy(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 배포 삭제
	 * 
	 */
	public ModelAndView delete(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_delete_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.deleteDeploy(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);

	}

	/**
	 * 
	 * INSTANCE BUILD VIEW
	 * 
	 */
	public ModelAndView instance_view(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Delegates entirely, so this renders deploy_view_page with the same getDeploy data and
		// runs no logic of its own.
		return view(request, response);
	}

	/**
	 * 
	 * 배포 히스트로 조회
	 * 
	 */
	public ModelAndView history(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_history_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		// history and include_history make the same getDeployHistory call and differ only in view
		// name; the second renders deploy_include_history_page.
		msg = deployService.getDeployHistory(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 배포 히스트로 조회 (INCLUDE)
	 * 
	 */
	public ModelAndView include_history(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_include_history_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		msg = deployService.getDeployHistory(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 배포 MAP FORM 조회
	 * 
	 */
	public ModelAndView map_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_map_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		msg = deployService.getDeployMapForm(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * STAGING 배포 MAP FORM 조회
	 * 
	 */
	public ModelAndView map_staging_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_map_staging_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		// Same service call as map_form, so any staging difference comes from request parameters
		// the service reads or from the view itself.
		msg = deployService.getDeployMapForm(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 배포 MAP  OPERATION VIEW
	 * 
	 */
	public ModelAndView map_op_view(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_map_op_view_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		msg = deployService.getDeployMapOpView(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * STAGING 배포  MAP  OPERATION VIEW
	 * 
	 */
	public ModelAndView map_op_staging_view(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_map_op_staging_view_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		// Shares getDeployMapOpView with map_op_view; only the view name differs.
		msg = deployService.getDeployMapOpView(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 운영 작업 FORM 조회
	 * 
	 */
	public ModelAndView op_work_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Stays false unless SYS_TYPE is exactly "R" or "S" and the matching service check passes.
		// Calling equals on the literal means a missing parameter falls through instead of
		// throwing.
		boolean possible = false;

		if("R".equals(request.getParameter("SYS_TYPE"))){
			possible = deployService.isRealDeploy(request, response);
		} else if("S".equals(request.getParameter("SYS_TYPE"))) {
			possible = deployService.isStagDeploy(request, response);
		}
		
		// When the check fails, no form is built and the user lands on the plain deploy view. For
		// example, a SYS_TYPE of "X", or none at all, ends there without calling isRealDeploy or
		// isStagDeploy.
		if(possible){

			final String DEFAULT_VIEW = "deploy_op_work_form_page";

			String viewName = DEFAULT_VIEW;
			String msg;
			HashMap model = new HashMap();
			
			msg = deployService.getDeployOpWorkForm(request, response, model);
			if(msg != null){
				viewName = "error_page";
				model.put("ERROR_MESSAGE", msg);
			}
			return new ModelAndView(viewName, model);
		}
		else
		{
			return view(request, response);
		}
	}

	/**
	 * 
	 * 운영작업 등록
	 * 
	 */
	public ModelAndView op_work(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_op_work_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.deployOpWork(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 운영작업 취소
	 * 
	 */
	public ModelAndView op_work_cancel(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Uses the same page as op_work, so the cancel result and the registration result are both
		// rendered by deploy_op_work_page.
		final String DEFAULT_VIEW = "deploy_op_work_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.cancelDeployBuild(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		// Refills the model with the op-work form data after the cancel, whether or not the cancel
		// failed. Its returned message is discarded, so only the cancel result decides between
		// deploy_op_work_page and error_page.
		deployService.getDeployOpWorkForm(request, response, model);
		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 운영 백업 리스트 FORM 조회
	 * 
	 */
	public ModelAndView backup_list(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_back_list_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.getBackupList(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 롤백 처리
	 * 
	 */
	public ModelAndView rollback_process(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_rollback_process_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.rollbackProcess(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 롤백 빌드 실행
	 * 
	 */
	public ModelAndView build_process(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Shares its view with rollback_process, so both the rollback step and the rollback build
		// render deploy_rollback_process_page.
		final String DEFAULT_VIEW = "deploy_rollback_process_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.executeRollBackBuild(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 머지 배포 신청 FORM
	 * 
	 */
	public ModelAndView merge_create_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_merge_create_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		// merge_create_form and merge_modify_form have identical code, with the same service call
		// and the same view. Create and modify can only be told apart by request parameters that
		// getDeployMergeInfo reads.
		msg = deployService.getDeployMergeInfo(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 머지 배포 수정 FORM
	 * 
	 */
	public ModelAndView merge_modify_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_merge_create_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.getDeployMergeInfo(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}


	/**
	 * 
	 * 머지 배포 MAP 뷰 FORM
	 * 
	 */
	public ModelAndView merge_map_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_merge_map_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		// Map data for merge deploys comes from its own service call, separate from
		// getDeployMapForm.
		msg = deployService.getDeployMergeMapForm(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}


	/**
	 * 
	 * 머지 배포 리스트 FORM
	 * 
	 */
	public ModelAndView merge_deploy_list(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_merge_deploy_list_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		// List data is produced entirely by getMergeDeployList; the controller adds nothing to the
		// model.
		msg = deployService.getMergeDeployList(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}


	/**
	 * 
	 * 머지 배포 Operation Form
	 * 
	 */
	public ModelAndView merge_map_op_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_merge_map_op_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.getDeployMergeMapOpForm(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	
	/**
	 *
	 * 임시 배포 빌드 FORM
	 *
	 */
	public ModelAndView interim_deploy_build_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_interim_deploy_build_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		// getInterimDeployBuildForm also feeds interim_deploy_build_cancel and
		// interim_deploy_build_view, and it is the success target of delete_relative_res.
		msg = deployService.getInterimDeployBuildForm(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	
	/**
	 *
	 * 임시 배포 빌드 취소
	 *
	 */
	public ModelAndView interim_deploy_build_cancel(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Shares its view with the form handler, so after a cancel the user sees the interim build
		// form again.
		final String DEFAULT_VIEW = "deploy_interim_deploy_build_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		// cancelDeployBuild is the same call op_work_cancel makes; here it is followed by an
		// interim form reload instead of an op-work form reload.
		msg = deployService.cancelDeployBuild(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		// As in op_work_cancel, the form data is reloaded whatever the cancel result, and its
		// message is discarded.
		deployService.getInterimDeployBuildForm(request, response, model);
		return new ModelAndView(viewName, model);
	}

	
	/**
	 *
	 * 임시 배포 VIEW
	 *
	 */
	public ModelAndView interim_deploy_build_view(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_interim_deploy_build_view_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		// Same data as the form handler, rendered in the read-only view page.
		msg = deployService.getInterimDeployBuildForm(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	
	/**
	 *
	 * 임시 배포 빌드
	 *
	 */
	public ModelAndView interim_deploy_build(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_interim_deploy_build_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		msg = deployService.interimDeployBuild(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	
	/**
	 *
	 * 임시 배포 빌드 -- 연관자원관리 DELETE
	 *
	 */
	public ModelAndView delete_relative_res(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// There is no default view. On success control passes to interim_deploy_build_form, which
		// starts a new model, so anything deleteRelateRes wrote into this model is not shown; this
		// model is rendered only on failure.
		String viewName;
		String msg;
		HashMap model = new HashMap();

		msg = deployService.deleteRelateRes(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
			return new ModelAndView(viewName, model);
		}
		
		return interim_deploy_build_form(request, response);
	}

	
	/**
	 *
	 * 임시 배포 빌드 확인
	 *
	 */
	public ModelAndView interim_deploy_build_confirm(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_interim_deploy_build_confirm_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		// The confirm page is filled by interimDeployBuildConfirm alone, separate from the form
		// and build calls.
		msg = deployService.interimDeployBuildConfirm(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}


	/**
	 * 
	 * 임시 배포 -- 연관자원추가 FORM
	 * 
	 */
	public ModelAndView add_relative_res_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_add_relative_res_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		// Popup-style form data for adding related resources; the result depends only on
		// getAddRelativeResForm.
		msg = deployService.getAddRelativeResForm(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}


	/**
	 * 
	 * 임시 배포 -- 배포모듈추가 FORM
	 * 
	 */
	public ModelAndView add_deploy_module_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_add_deploy_module_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		// Data for the deploy-module picker comes from getAddDeployModuleForm alone.
		msg = deployService.getAddDeployModuleForm(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}


	/**
	 * 
	 * 임시 긴급배포 History
	 * 
	 */
	public ModelAndView rollback_extra_deploy_history_list(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_rollback_extra_deploy_history_list_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		// History of extra deploys comes from getExtraDeployHistory, not the getDeployHistory call
		// used by history.
		msg = deployService.getExtraDeployHistory(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}
	
	/**
	 * 
	 * 그룹 배포 신청 FORM
	 * 
	 */
	public ModelAndView create_group_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_create_group_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.getCreateGroupFormInfo(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 그룹  배포 신청
	 * 
	 */
	public ModelAndView create_group_deploy(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// The group form, create and cancel handlers all render deploy_create_group_form_page, so
		// after a submit the user sees that page filled by whatever createGroupDeploy put into the
		// model.
		final String DEFAULT_VIEW = "deploy_create_group_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.createGroupDeploy(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}


	/**
	 *
	 * 그룹 배포  취소
	 *
	 */
	public ModelAndView group_deploy_cancel(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_create_group_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		// Unlike op_work_cancel, no form reload follows, so the page shows only what
		// cancelGroupDeployBuild placed in the model.
		msg = deployService.cancelGroupDeployBuild(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}


		return new ModelAndView(viewName, model);
	}


	/**
	 * 
	 * 그룹 머지  배포 신청 FORM
	 * 
	 */
	public ModelAndView create_group_merge_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_create_group_merge_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		// Loads its data through the same getCreateGroupFormInfo as create_group_form; only the
		// view differs.
		msg = deployService.getCreateGroupFormInfo(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 
	 * 그룹 머지  배포 신청
	 * 
	 */
	public ModelAndView create_group_merge_deploy(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_create_group_merge_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();
		
		msg = deployService.createGroupMergeDeploy(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}


	/**
	 *
	 * 그룹 머지 배포  취소
	 *
	 */
	public ModelAndView group_deploy_merge_cancel(HttpServletRequest request, HttpServletResponse response) throws Exception {

		final String DEFAULT_VIEW = "deploy_create_group_merge_form_page";

		String viewName = DEFAULT_VIEW;
		String msg;
		HashMap model = new HashMap();

		// As with group_deploy_cancel, nothing reloads the form, so the page relies on what
		// cancelGroupMergeDeployBuild put in the model.
		msg = deployService.cancelGroupMergeDeployBuild(request, response, model);
		if(msg != null){
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}


		return new ModelAndView(viewName, model);

	}

}
