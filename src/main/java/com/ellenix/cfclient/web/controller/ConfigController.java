/*
 * Handles configuration web requests by mapping each request to one handler method. Each handler
 * builds a fresh HashMap model and picks a fixed view name. Most handlers pass the request,
 * response and model to the shared IConfigService, which fills the model and returns a String. The
 * controller treats a null return as success and keeps the handler's own view. A non-null return
 * is treated as an error message: the handler switches to "error_page" and stores the text under
 * ERROR_MESSAGE. A few handlers only return a static view, or copy request parameters into the
 * model without calling the service.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.actions.connection.ConnectManager;
import com.ellenix.cfclient.web.services.IConfigService;
import com.ellenix.express.server.helper.DBHelper;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class ConfigController extends MultiActionController {
	/**
	 * Service that every data-loading and saving handler delegates to. It is set only through
	 * setService, so it must be injected before requests arrive; any handler that calls it while
	 * it is unset throws a NullPointerException.
	 */
	IConfigService configService;

	/**
	 * Because the setter is named setService, bean property injection must use the property name
	 * "service", not "configService".
	 */
	public void setService(IConfigService service){
		this.configService = service;
	}

	/**
	 * Default View
	 */
	public ModelAndView defalutMethod(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Parameters are decoded as UTF-8 only if the encoding is set before the request body is
		// first read. This handler reads no parameters itself, so the call matters only for code
		// that reads the request later in the same request.
		request.setCharacterEncoding("UTF-8");
		HashMap model = new HashMap();
		// The default view is the login page, with an empty model.
		String viewName = "login_page";
		return new ModelAndView(viewName, model);
	}

	/**
	 * ByPass View
	 */
	public ModelAndView bypass(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// The view name is taken directly from the request, so this handler can render any view
		// the resolver knows, not just one fixed page.
		String viewName = request.getParameter("viewName");
		HashMap model = new HashMap();
		// String.matches must match the whole string, and \w+ allows one or more letters, digits
		// or underscores. For example, "config_reposet_list_page" passes, while "", "a/b" or
		// "../x" fail and lead to error_page. A missing parameter (null) is checked first, so
		// matches is never called on null.
		if( viewName==null || !viewName.matches("\\w+") ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", "Not exist or invalid ViewName parameter.!");
		}
		
		// On success the model is empty, so the chosen view gets no data from this handler.
		return new ModelAndView(viewName, model);
	}
	

	/**
	 * BizLoc List 조회
	 */
	public ModelAndView biz_loc_mgr_form(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Returns only a static form view; any list data must be loaded by the page itself.
		String viewName = "config_biz_loc_mgr_form_page";
		HashMap model = new HashMap();
		
		return new ModelAndView(viewName, model);
	}

	/**
	 * BizLoc Form View
	 */
	public ModelAndView insert_update_biz_loc_form(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "config_insert_update_biz_loc_form_page";
		HashMap model = new HashMap();

		// The service receives the same model map that is passed to the view, so whatever it puts
		// there reaches the page. A non-null return replaces the view with error_page, while the
		// entries the service already added stay in the model.
		String msg = configService.getBizLocInfo(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * BizLoc Insert Or Update
	 */
	public ModelAndView insert_update_biz_loc(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_insert_update_biz_loc_page";
		HashMap model = new HashMap();

		// Receives the submitted form through the request. A non-null message means the save did
		// not succeed and the confirmation view is not shown.
		String msg = configService.insertUpdateBizLoc(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Module Basic Information
	 */
	public ModelAndView insert_update_module_basic(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_insert_update_module_basic_page";
		HashMap model = new HashMap();
		
		// A successful save renders config_insert_update_module_basic_page, the same view that
		// insert_update_moduleinfo_loc uses.
		String msg = configService.insertUpdateModuleBasic(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * BizLoc Copy Form View 
	 */
	public ModelAndView copy_biz_loc_form(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_copy_biz_loc_form_page";
		HashMap model = new HashMap();

		// Uses the same lookup as insert_update_biz_loc_form, but renders the copy form, so both
		// forms see the same model keys.
		String msg = configService.getBizLocInfo(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * BuildFile Form View
	 */
	public ModelAndView insert_update_build_file_form(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "config_insert_update_build_file_form_page";
		HashMap model = new HashMap();

		// Loads the build file data for the form. A non-null message means the lookup failed, and
		// error_page is shown instead.
		String msg = configService.getBuildFileInfo(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Module Set Form show
	 */
	public ModelAndView insert_update_module_loc_form(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "config_insert_update_module_loc_form_page";
		HashMap model = new HashMap();
		// MODULE_ID and MODE are copied before the service call, so the view gets them even if the
		// service adds nothing. The service shares the map, so it may overwrite them. A missing
		// parameter is stored as a null value, which HashMap allows.
		model.put("MODULE_ID" , request.getParameter("MODULE_ID"));
		model.put("MODE" , request.getParameter("MODE"));
		
		// Runs after MODULE_ID and MODE are already in the model, so it can read them from the
		// model or from the request.
		String msg = configService.getModuleLocInfo(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Module Set Form show
	 */
	public ModelAndView insert_update_module_deployloc_form(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "config_insert_update_module_deployloc_form_page";
		HashMap model = new HashMap();
		// Copies the same two parameters as insert_update_module_loc_form, for the deploy-location
		// variant of the form.
		model.put("MODULE_ID" , request.getParameter("MODULE_ID"));
		model.put("MODE" , request.getParameter("MODE"));

		String msg = configService.getModuleDeployLocInfo(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Insert Or Update Module Location Information
	 */
	public ModelAndView insert_update_moduleinfo_loc(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		// Renders the same view as insert_update_module_basic
		// (config_insert_update_module_basic_page), so both save paths end on one result page.
		String viewName = "config_insert_update_module_basic_page";
		HashMap model = new HashMap();
		
		String msg = configService.insertUpdateModuleLoc(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Insert or Update Build File Information
	 */
	public ModelAndView insert_update_build_file(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_insert_update_build_file_page";
		HashMap model = new HashMap();
		
		// Saves build file data. A non-null message means the save failed, and error_page is shown
		// instead.
		String msg = configService.insertUpdateBuildFile(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Build Object Location Form View
	 */
	public ModelAndView insert_update_build_obj_loc_form(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_insert_update_build_obj_loc_form_page";
		HashMap model = new HashMap();

		// Fills the form model with build object location data.
		String msg = configService.getBuildObjLocInfo(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Build Object Location Insert Or Update
	 */
	public ModelAndView insert_update_build_obj_loc(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_insert_update_build_obj_loc_page";
		HashMap model = new HashMap();
		
		// Saves build object location data. A non-null message means the save failed, and
		// error_page is shown instead.
		String msg = configService.insertUpdateBuildObjLoc(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Build Object Target Location Form View
	 */
	public ModelAndView insert_update_build_obj_target_loc_form(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_insert_update_build_obj_target_loc_form_page";
		HashMap model = new HashMap();

		// Fills the form model with build object target location data.
		String msg = configService.getBuildObjTargetLocInfo(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Buld Obj Target For Insert Or Update
	 */
	public ModelAndView insert_update_build_obj_target_loc(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_insert_update_build_obj_target_loc_page";
		HashMap model = new HashMap();
		
		// Saves build object target location data. A non-null message means the save failed, and
		// error_page is shown instead.
		String msg = configService.insertUpdateBuildObjTargetLoc(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Agent Server Check
	 */
	public ModelAndView agent_check(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_agent_check_page";
		HashMap model = new HashMap();

		// Runs the agent check and stores its results in the model. A non-null message sends the
		// user to error_page instead of the check page.
		String msg = configService.agentCheck(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Get WorkFlow Line Information
	 */
	public ModelAndView wfline_list(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_wfline_list_page";
		HashMap model = new HashMap();

		// Fills the model with work-flow line data for the list page.
		String msg = configService.getWFLine(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Display WorkFlow Line Detail
	 */
	public ModelAndView wfline_detail(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		// Shares config_wfline_add_page with wfline_add and wfline_save, so the page must handle
		// both a new line and an existing line.
		String viewName = "config_wfline_add_page";
		HashMap model = new HashMap();

		String msg = configService.getWFLineDetail(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Display Next Form
	 */
	public ModelAndView notify_next_form(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		// Static form with an empty model; the data is submitted later to notify_next_save.
		String viewName = "notify_next_form_page";
		HashMap model = new HashMap();

		return new ModelAndView(viewName, model);
	}

	/**
	 * Save Next Notification; errors are shown on the same page
	 */
	public ModelAndView notify_next_save(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "on_after_save_page";
		HashMap model = new HashMap();
		
		String msg = configService.notifyNextSave(request, response, model);
		// The view is never switched here. The page must test for ERROR_MESSAGE, because on
		// failure the model holds both that message and anything the service stored before it
		// failed.
		if( msg != null ) {
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Add WorkFlow Information
	 */
	public ModelAndView wfline_add(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_wfline_add_page";
		HashMap model = new HashMap();

		// Loads what the add page needs for a new work-flow line. It renders the same view as
		// wfline_detail.
		String msg = configService.getWFLineAddInfo(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Save WorkFlow Information
	 */
	public ModelAndView wfline_save(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_wfline_add_page";
		HashMap model = new HashMap();

		// The save runs first, and the detail is reloaded into the same model only if the save
		// returned null. The page then shows the stored line. If the save fails, the detail call
		// is skipped and the save message is shown. If the save succeeds but the reload fails, the
		// reload message is shown.
		String msg = configService.saveWFLine(request, response, model);
		if(msg == null){
			msg = configService.getWFLineDetail(request,response,model);
		}
		
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Remove WorkFlow Information
	 */
	public ModelAndView wfline_remove(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_wfline_remove_page";
		HashMap model = new HashMap();

		// Deletes the work-flow line. A non-null message means the delete failed, and error_page
		// is shown instead.
		String msg = configService.deleteWFLine(request,response,model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * ChangeParticipant
	 */
	public ModelAndView wfline_change_participant(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_wfline_change_participant_page";
		HashMap model = new HashMap();

		String msg = configService.getCurrentParticipantByInstId(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * ChangeParticipant For Save Method
	 */
	public ModelAndView wfline_change_participant_save(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		// Change, delete, add-participant and send-document saves all render
		// config_wfline_dummy_participant_save_page on success.
		String viewName = "config_wfline_dummy_participant_save_page";
		HashMap model = new HashMap();
		
		String msg = configService.changeParticipant(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * DeleteParticipant For Save Method
	 */
	public ModelAndView wfline_change_participant_delete(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_wfline_dummy_participant_save_page";
		HashMap model = new HashMap();
		
		// Uses the same result view as the change save above. Only the service call is different.
		String msg = configService.deleteParticipant(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Participant add POPUP
	 */
	public ModelAndView wfline_add_participant(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_wfline_add_participant_page";
		HashMap model = new HashMap();

		// Same service call as wfline_change_participant, but it renders the add-participant popup
		// instead.
		String msg = configService.getCurrentParticipantByInstId(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Participant add save
	 */
	public ModelAndView wfline_add_participant_save(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_wfline_dummy_participant_save_page";
		HashMap model = new HashMap();
		
		// Adds the selected participants. A non-null message means the save failed, and error_page
		// is shown instead.
		String msg = configService.addParticipants(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Send My Document To Other Form
	 */
	public ModelAndView wfline_sendmydoc_to_other(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		// Static form with an empty model. The submission is handled by
		// wfline_sendmydoc_to_other_save.
		String viewName = "config_wfline_sendmydoc_to_other_page";
		HashMap model = new HashMap();

		return new ModelAndView(viewName, model);
	}

	/**
	 * Send My Document To Other For Save Method
	 */
	public ModelAndView wfline_sendmydoc_to_other_save(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_wfline_dummy_participant_save_page";
		HashMap model = new HashMap();
		
		// Sends the document. A non-null message means the action failed, and error_page is shown
		// instead.
		String msg = configService.sendMyDocToOther(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * RepoSet List
	 */
	public ModelAndView reposet_list(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		// Returns only the list view; no service call is made here.
		String viewName = "config_reposet_list_page";
		HashMap model = new HashMap();

		return new ModelAndView(viewName, model);
	}

	/**
	 * Script File Information
	 */
	public ModelAndView insert_update_script_file_form(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_script_popup_form_page";
		HashMap model = new HashMap();

		// Loads the script file data that the popup form displays. The same call is reused by
		// script_test_form.
		String msg = configService.getScriptFileInfo(request,response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Script File Information Insert Or Update
	 */
	public ModelAndView insert_update_script_file(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_script_popup_save";
		HashMap model = new HashMap();

		// Saves the script file. A non-null message means the save failed, and error_page is shown
		// instead.
		String msg = configService.insertUpdateScriptFile(request,response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * IO Script File Information
	 */
	public ModelAndView insert_update_io_script_form(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_reposet_script_popup_form_page";
		HashMap model = new HashMap();

		// Loads the IO script data for the repository-set script popup.
		String msg = configService.getIOScriptInfo(request,response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * IO Script File Information Insert Or Update
	 */
	public ModelAndView insert_update_io_script(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_reposet_script_popup_page";
		HashMap model = new HashMap();

		// Saves the IO script. A non-null message means the save failed, and error_page is shown
		// instead.
		String msg = configService.insertUpdateIOScript(request,response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}


	/**
	 * Script Test Form View
	 */
	public ModelAndView script_test_form(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_script_test_page";
		HashMap model = new HashMap();

		// The script lookup result is kept in msg and checked only after the connection list has
		// been loaded.
		String msg = configService.getScriptFileInfo(request,response, model);		
		// Runs even when the lookup above returned an error. A fresh ConnectManager is created for
		// each request and given a null search condition. The result is converted to a list by
		// DBHelper.cacheResultSet2List and stored under CONNECTION_LIST. An exception here leaves
		// the handler before the error view is chosen.
		model.put("CONNECTION_LIST", DBHelper.cacheResultSet2List((new ConnectManager()).getConnectListBySearchCondition(null)) );
		
		if( msg!=null ) {			
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	
	/**
	 * Move To Module Mgr Form Page 
	 */
	public ModelAndView module_mgr_form(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "config_module_mgr_form_page";
		HashMap model = new HashMap();
		
		// Fills the module manager form from the service; the page stays on the form unless a
		// message comes back.
		String msg = configService.getModuleInfoByResId(request, response, model);
		
		if( msg!=null ) {			
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	
	/**
	 * Move To Module Resource Map Form Page 
	 */
	public ModelAndView module_res_map(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "config_module_res_map_page";
		HashMap model = new HashMap();
		// Only MODULE_ID is passed through, with no service call. It is null if the parameter is
		// absent.
		model.put("MODULE_ID", request.getParameter("MODULE_ID"));
		
		return new ModelAndView(viewName, model);
	}

	
	/**
	 * Move To Module Mgr Modify Page 
	 */
	public ModelAndView module_modify(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "config_module_modify_page";
		HashMap model = new HashMap();
		// MODULE_ID is placed in the model before getModuleBasicInfo runs, so the page has the
		// identifier even if the service adds nothing.
		model.put("MODULE_ID", request.getParameter("MODULE_ID"));
		
		String msg = configService.getModuleBasicInfo( request, response, model);
		if( msg!=null ) {			
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}	
	
	
	/**
	 * Connection List
	 */
	public ModelAndView connection_list(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "connection_list_page";
		HashMap model = new HashMap();

		// Loads the data that connection_list_page renders.
		String msg = configService.getMachineNConnectType(request,response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	
	/**
	 * Connection Information Insert Or Update Form Page
	 */
	public ModelAndView insert_update_connect_form(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "connection_insert_update_form_page";
		HashMap model = new HashMap();

		// Loads the connection details for the insert/update form.
		String msg = configService.getConnectionInfo(request,response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	
	/**
	 * Connection Information Insert Or Update
	 */
	public ModelAndView insert_update_connection(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "connection_insert_update_page";
		HashMap model = new HashMap();

		// Saves the connection. A non-null message means the save failed, and error_page is shown
		// instead.
		String msg = configService.insertUpdateConnectionInfo(request,response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}
	
	/**
	 * Static list view; the response parameter is unused.
	 */
	public ModelAndView project_list (HttpServletRequest request, HttpServletResponse respnose) throws Exception {
		String viewName = "config_project_auth_list";
		HashMap model = new HashMap();
		
		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView update_project_auth_form(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName ="config_project_auth_form";
		HashMap model = new HashMap();
		
		// Loads the project authorization detail shown on config_project_auth_form.
		String msg = configService.getProjectAuthDetail(request, response, model);
		if( msg != null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView update_project_auth(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName ="config_project_auth";
		HashMap model = new HashMap();
		
		// Saves the project authorization. A non-null message means the save failed, and
		// error_page is shown instead.
		String msg = configService.saveProjectAuth(request, response, model);
		if( msg != null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView biz_deploy_dt_form (HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName ="config_biz_deploy_dt_form_page";
		HashMap model = new HashMap();
		
		// Loads the deployment date data for the form.
		String msg = configService.getBizDeployDtInfo(request, response, model);
		if( msg != null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView update_biz_deploy_dt (HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName ="config_update_biz_deploy_dt_page";
		HashMap model = new HashMap();
		
		// Updates the deployment date data. A non-null message means the update failed, and
		// error_page is shown instead.
		String msg = configService.updateBizDeployDtInfo(request, response, model);
		if( msg != null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}	
	
	public ModelAndView cm_collect_map_form (HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName ="config_cm_collect_map_form_page";
		HashMap model = new HashMap();
		
		// Loads the collection map for the form.
		String msg = configService.getCmCollectMap(request, response, model);
		if( msg != null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView update_cm_collect_map (HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName ="config_update_cm_collect_map_page";
		HashMap model = new HashMap();
		
		// Updates the collection map. A non-null message means the update failed, and error_page
		// is shown instead.
		String msg = configService.updateCmCollectMap(request, response, model);
		if( msg != null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}
	
	/**
	 * Module Biz List
	 */
	public ModelAndView mng_module_list(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_module_list_page";
		HashMap model = new HashMap();
		// Loads the module business list that config_module_list_page renders.
		String msg = configService.getModuleBizList(request, response, model);
		
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}
	
	
	/**
	 * ( Holiday 정보에 대한 HolidayForm 으로 딜리게이트 )
	 */
	public ModelAndView holiday_info_form(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		String viewName = "config_holiday_info_form_page";
		HashMap model = new HashMap();
		
		// Loads holiday data for the form view.
		String msg = configService.getHolidayInfo(request, response, model);
		if( msg!=null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		return new ModelAndView(viewName, model);
	}
	
	
	/**
	 * 휴일을 조회 & 입력 & 변경 에 대한 HolidayForm 으로 딜리게이트
	 */
	public ModelAndView holiday_insert_update_form(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "config_holiday_insert_update_form_page";
		HashMap model = new HashMap();
		
		// Prepares the holiday form for lookup, insert or change.
		String msg = configService.getHolidayInsertUpdateForm(request, response, model);
		if( msg != null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}
	
	
	/**
	 * 휴일을 update 의 결과를 업데이트 정보에 대한 페이지를 딜리게이트
	 */
	public ModelAndView update_holiday_info(HttpServletRequest request, HttpServletResponse response)  throws Exception {
		String viewName = "config_update_holiday_info_page";
		HashMap model = new HashMap();
		
		// Applies the holiday update. A non-null message means the update failed, and error_page
		// is shown instead.
		String msg = configService.updateHolidayInfo(request, response, model);
		if( msg != null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}
	
	
	/**
	 * 휴일을 delete 의 결과를 업데이트 정보에 대한 페이지를 딜리게이트
	 */
	public ModelAndView delete_holiday_info(HttpServletRequest request, HttpServletResponse response)  throws Exception {
		String viewName = "config_delete_holiday_info_page";
		HashMap model = new HashMap();
		
		// Applies the holiday delete. A non-null message means the delete failed, and error_page
		// is shown instead.
		String msg = configService.deleteHolidayInfo(request, response, model);
		if( msg != null ) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}
		
		return new ModelAndView(viewName, model);
	}
	
	 
	 /**
	  * prjcolmgr 입력 폼으로 MODE 를 전달
	  */
	 public ModelAndView select_projectInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName = "config_insert_prjcolmgr_form_page";
		HashMap model = new HashMap();
		
		String mode = request.getParameter("MODE");
		
		String msg = null;
		
		// MODE is passed to the input form exactly as received, or as null if absent. No service
		// call is made, so the form view always renders.
		model.put("MODE", mode);

		return new ModelAndView(viewName, model);
	}
}
