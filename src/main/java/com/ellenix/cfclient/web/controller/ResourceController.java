/*
 * Spring MVC multi-action controller that turns each resource-management web request into a view
 * name plus a model map, handing nearly all data work to the injected IResourceService. Most
 * handlers follow one shape: pick a success view, create an empty HashMap, let a service method
 * fill it and return null on success or an error message otherwise, and on a message switch to
 * error_page with the text stored under ERROR_MESSAGE. Several handlers share one service method
 * and differ only in the view they render, so one query can feed several pages. The service must
 * be injected through setService before any handler that uses it runs. status_info also writes a
 * small XML document straight to the response, and redirect picks its view from a request
 * parameter.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cfclient.web.services.IResourceService;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.util.StringHelper;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Spring's MultiActionController dispatches a request to the public method whose name its method
 * name resolver returns, so each method taking (HttpServletRequest, HttpServletResponse) and
 * returning ModelAndView is a reachable action. Renaming a method changes the action name a client
 * must use. Every handler declares throws Exception, so anything a service call throws goes to
 * Spring's exception handling rather than to error_page; only returned messages produce the error
 * page.
 */
public class ResourceController extends MultiActionController {

    /**
     * Shared by every request thread, since the controller holds no per-request state. It stays
     * null until setService runs, and any handler that calls it before then fails with a
     * NullPointerException.
     */
    IResourceService resourceService;

    /**
     * No setup happens here; the service arrives later through setService.
     */
    public ResourceController() {
    }

    /**
     * Setter used for injection, so a bean definition wiring this controller sets the property
     * named service.
     */
    public void setService( IResourceService service ) {
        resourceService = service;
    }

    /**
     * Escapes only the three characters that would otherwise end or open markup in element text;
     * quotes are left as they are because the values go into element bodies, not attributes.
     * String.valueOf(Object) turns a missing model entry into the literal text null rather than
     * failing.
     */
    private static String escapeXml( Object value ) {
        String s = String.valueOf( value );
        // The ampersand must be replaced first: for input a<b&c the result is a&lt;b&amp;c,
        // whereas replacing it last would turn the &lt; produced by the earlier step into
        // &amp;lt;.
        return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
    }

    /**
     * Default action that always renders login_page with an empty model.
     */
    public ModelAndView defalutMethod( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        // The servlet API applies a request character encoding only if it is set before any
        // parameter is read, so this call must stay first.
        request.setCharacterEncoding( "UTF-8" );

        HashMap model = new HashMap();
        String viewName = "login_page";

        return new ModelAndView( viewName, model );
    }

    /**
     * Renders the quality result page with an empty model; that page gets no data from this
     * handler.
     */
    public ModelAndView source_quality_result_view( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_source_quality_result_view_page";
        HashMap model = new HashMap();

        return new ModelAndView( viewName, model );
    }

    /**
     * Unlike most handlers, the service call here receives only the request and the model, not the
     * response.
     */
    public ModelAndView source_quality_rule_detail_view(
            HttpServletRequest request, HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_source_quality_rule_detail_view_page";
        HashMap model = new HashMap();

        // The service reads its own inputs from the request and writes results into the model; a
        // non-null return replaces the success view.
        String msg = resourceService.getSourceQualityRuleDetail( request, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * On a service message this handler changes only the view to error_page; whatever the service
     * already put in the model is what that page receives.
     */
    public ModelAndView source_quality_detail_result_view(
            HttpServletRequest request, HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_source_quality_detail_result_view_page";
        HashMap model = new HashMap();

        String msg = resourceService.getSourceQualityDetail( request, model );
        if( msg != null ) {
            viewName = "error_page";
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Frame page that only relays the two menu identifiers from the request so the frame can pass
     * them on to its inner pages.
     */
    public ModelAndView checkout_frame( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_checkout_frame_page";
        HashMap model = new HashMap();

        // The values are taken through resourceService.getString, so they may be null when the
        // parameters are absent; no default is applied.
        model.put( "MENU_ACT_ID", resourceService.getString( request, "MENU_ACT_ID" ) );
        model.put( "PAR_MENU_ACT_ID", resourceService.getString( request, "PAR_MENU_ACT_ID" ) );

        return new ModelAndView( viewName, model );
    }

    /**
     * Renders the checkout list, or the error page with the service's message.
     */
    public ModelAndView checkout_list( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_checkout_list_page";
        HashMap model = new HashMap();

        String msg = resourceService.getCheckOutList( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Same two menu identifiers as checkout_frame, relayed for the tree frame page.
     */
    public ModelAndView tree_frame( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_tree_frame_page";
        HashMap model = new HashMap();

        model.put( "MENU_ACT_ID", resourceService.getString( request, "MENU_ACT_ID" ) );
        model.put( "PAR_MENU_ACT_ID", resourceService.getString( request, "PAR_MENU_ACT_ID" ) );

        return new ModelAndView( viewName, model );
    }

    /**
     * Tree list page; BIZ_ID and BIZ are put into the model before the service call, so the
     * service can read them from the model or overwrite them.
     */
    public ModelAndView tree_list( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_tree_list_page";
        HashMap model = new HashMap();

        // Each value passes through StringHelper.evl with an empty-string default before it is
        // stored.
        model.put( "BIZ_ID", StringHelper.evl( resourceService.getString( request, "BIZ_ID" ), "" ) );
        model.put( "BIZ", StringHelper.evl( resourceService.getString( request, "BIZ" ), "" ) );

        // On error the BIZ_ID and BIZ entries stay in the model alongside ERROR_MESSAGE.
        String msg = resourceService.getTreeViewInfo( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Source view page; VIEWVERSIONTYPE is preset before the service fills the rest.
     */
    public ModelAndView source_view( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_source_view_page";
        HashMap model = new HashMap();

        // Set before getSource runs, so the service sees T unless it replaces the entry;
        // lastest_source_view sets no such value.
        model.put( "VIEWVERSIONTYPE", "T" );

        String msg = resourceService.getSource( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Shows the newest source through getLastestSource, with the usual error switch.
     */
    public ModelAndView lastest_source_view( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_lastest_source_view_page";
        HashMap model = new HashMap();

        String msg = resourceService.getLastestSource( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Search page that has no error path: whatever setSourceViewControl does, this handler renders
     * the search view unless it throws.
     */
    public ModelAndView source_text_search( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_source_text_search_page";
        HashMap model = new HashMap();

        // Any return value of this call is ignored.
        resourceService.setSourceViewControl( request, response, model );

        return new ModelAndView( viewName, model );
    }

    /**
     * Version list for a resource, built by getVersionList.
     */
    public ModelAndView version_list( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_version_list_page";
        HashMap model = new HashMap();

        String msg = resourceService.getVersionList( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Detail page; checkin_local_form uses the same getResource call and differs only in the view.
     */
    public ModelAndView detail_view( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_detail_view_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResource( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Diff page; diff_sc renders the same view but fills the model through doDiff_sc instead of
     * doDiff.
     */
    public ModelAndView diff( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_diff_page";
        HashMap model = new HashMap();

        String msg = resourceService.doDiff( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Check-in form, filled by checkInForm.
     */
    public ModelAndView checkIn_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_checkin_form_page";
        HashMap model = new HashMap();

        String msg = resourceService.checkInForm( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Shares getToServerFormInfo with copy_file_to_server_form; only the rendered view differs.
     */
    public ModelAndView checkout_to_server_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_checkout_to_server_form_page";
        HashMap model = new HashMap();

        String msg = resourceService.getToServerFormInfo( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Builds the add form from request parameters alone, without a service query; the only service
     * use is getString.
     */
    public ModelAndView add_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_add_form_page";
        HashMap model = new HashMap();

        String collectId = resourceService.getString( request, "COLLECT_ID" );
        String resPath = resourceService.getString( request, "RES_PATH" );
        // Defaults a missing path to an empty string, so the form always receives a string for
        // RES_PATH.
        if( resPath == null )
            resPath = "";

        // BIZ_ID is not validated and goes into the model as given, possibly null.
        String bizId = resourceService.getString( request, "BIZ_ID" );

        // Runs before anything is put into the model, so whatever ValidationHelper does for a
        // missing COLLECT_ID happens before the form is prepared.
        ValidationHelper.validNull( collectId, "Can't find COLLECT ID." );
        // Because resPath was already replaced by an empty string when absent, this check is
        // always handed a non-null value.
        ValidationHelper.validNull( resPath, "Can't find Resource Path." );

        model.put( "COLLECT_ID", collectId );
        model.put( "RES_PATH", resPath );
        model.put( "BIZ_ID", bizId );

        return new ModelAndView( viewName, model );
    }

    /**
     * INST_ID is stored first, with an empty-string default, so the service can read it from the
     * model and it survives into the error page if the service fails.
     */
    public ModelAndView checkin_at_server_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_checkin_at_server_form_page";
        HashMap model = new HashMap();

        model.put( "INST_ID", StringHelper.evl( resourceService.getString( request, "INST_ID" ), "" ) );

        String msg = resourceService.getCheckInAtServerInfo( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Performs the server-side check-in; checkin_local renders the same result view after checkIn.
     */
    public ModelAndView checkin_at_server( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_checkin_at_server_page";
        HashMap model = new HashMap();

        String msg = resourceService.checkInAtServer( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Removes a resource mapping through deleteResourceMap and shows the result page.
     */
    public ModelAndView map_delete( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_map_delete_page";
        HashMap model = new HashMap();

        String msg = resourceService.deleteResourceMap( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Saves a resource mapping; map_save_impact and map_save_conf are the parallel save actions
     * with their own service methods and views.
     */
    public ModelAndView map_save( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_map_save_page";
        HashMap model = new HashMap();

        String msg = resourceService.saveResourceMap( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Saves mapping impact data through saveResourceMapImpact.
     */
    public ModelAndView map_save_impact( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_map_save_impact_page";
        HashMap model = new HashMap();

        String msg = resourceService.saveResourceMapImpact( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Shares getResourceListIndexInstance with resource_add_instance, which renders a different
     * view.
     */
    public ModelAndView list_index_instance( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_list_index_instance_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceListIndexInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Uses getWritableResourceListTreeInstance, whereas the browser and add-form handlers use
     * getResourceListTreeInstance.
     */
    public ModelAndView list_tree_instance( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_list_tree_instance_page";
        HashMap model = new HashMap();

        String msg = resourceService.getWritableResourceListTreeInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Left pane of the resource browser, built by getResourceBrowserLeftList.
     */
    public ModelAndView browser_list_tree_instance( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_browser_left_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceBrowserLeftList( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * getResourceListTreeInstance also feeds browser_list_frame, resource_add_form_instance and
     * resource_add_search_path, so a change to its model keys affects all four views.
     */
    public ModelAndView browser_list_dtree( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_browser_dtree";
        HashMap model = new HashMap();

        String msg = null;

        msg = resourceService.getResourceListTreeInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Same service call as browser_list_dtree, rendered as the browser frame page.
     */
    public ModelAndView browser_list_frame( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_browser_frame_page";
        HashMap model = new HashMap();

        String msg = null;

        msg = resourceService.getResourceListTreeInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Right pane of the browser; list_instance uses the same getResourceListInstance call with its
     * own view.
     */
    public ModelAndView browser_list_right( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_browser_right_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceListInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Plain instance list built by getResourceListInstance.
     */
    public ModelAndView list_instance( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_list_instance_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceListInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Selection list; list_select_remote renders another view from the same
     * getResourceListSelectInstance result.
     */
    public ModelAndView list_select_instance( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_list_select_instance_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceListSelectInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * map_form and map_grid_form both take their model from getResourceMapForm and differ only in
     * layout view.
     */
    public ModelAndView map_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_map_form_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceMapForm( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Grid variant of map_form.
     */
    public ModelAndView map_grid_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_map_grid_form_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceMapForm( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Read-only mapping view filled by getResourceMapView.
     */
    public ModelAndView map_view( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_map_view_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceMapView( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Fills the model through getResourceStatusInfo, then writes the status as XML directly to the
     * response body before returning a view.
     */
    public ModelAndView status_info( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_status_info_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceStatusInfo( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        // The declared XML encoding is written as text only; this handler does not set the
        // response content type or character encoding.
        response.getWriter().println( "<?xml version=\"1.0\" encoding=\"euc-kr\"?>" );

        response.getWriter().println( "<ROOT>" );
        // RES_ID, COLLECT_ID and RES_PATH pass through escapeXml, so a path containing an
        // ampersand or angle bracket still yields well-formed element text.
        response.getWriter().println( "<RES_ID>" + escapeXml( model.get( "RES_ID" ) ) + "</RES_ID>" );
        response.getWriter().println( "<COLLECT_ID>" + escapeXml( model.get( "COLLECT_ID" ) ) + "</COLLECT_ID>" );
        response.getWriter().println( "<RES_PATH>" + escapeXml( model.get( "RES_PATH" ) ) + "</RES_PATH>" );
        // LASTEST_PATH is wrapped in CDATA instead of escaped, so its characters appear unchanged
        // inside the section.
        response.getWriter().println( "<LASTEST_PATH><![CDATA[" + model.get( "LASTEST_PATH" )
                + "]]></LASTEST_PATH>" );
        // IS_LOCK and CAN_HANDLE are written as they come from the model, with a missing entry
        // printed as null by string concatenation.
        response.getWriter().println( "<IS_LOCK>" + model.get( "IS_LOCK" ) + "</IS_LOCK>" );
        response.getWriter().println( "<CAN_HANDLE>" + model.get( "CAN_HANDLE" ) + "</CAN_HANDLE>" );
        response.getWriter().println( "</ROOT>" );

        // The XML is written whether or not the service reported an error, since the error switch
        // above only changes the view name.
        return new ModelAndView( viewName, model );
    }

    /**
     * Smart client form, built by getSmartClientForm.
     */
    public ModelAndView smartclient_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_smartclient_form_page";
        HashMap model = new HashMap();

        String msg = resourceService.getSmartClientForm( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Synchronize form; the menu identifiers are added after the service call.
     */
    public ModelAndView synchronize_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_synchronize_form_page";
        HashMap model = new HashMap();

        String msg = resourceService.getSynchronizeForm( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        // Added on both success and error paths, and after the service, so these request values
        // replace any entries the service put under the same keys.
        model.put( "MENU_ACT_ID", resourceService.getString( request, "MENU_ACT_ID" ) );
        model.put( "PAR_MENU_ACT_ID", resourceService.getString( request, "PAR_MENU_ACT_ID" ) );

        return new ModelAndView( viewName, model );
    }

    /**
     * Renders a view named by the viewName request parameter, falling back to error_page.
     */
    public ModelAndView redirect( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "error_page";
        HashMap model = new HashMap();

        // The && short-circuits, so matches runs only after StringHelper.isNull has returned
        // false. String.matches requires the whole value to fit \w+, letters, digits and
        // underscores only: resource_tree_frame_page is accepted, while a/b or an empty string
        // leaves error_page.
        if( !StringHelper.isNull( request.getParameter( "viewName" ) ) && request.getParameter( "viewName" ).matches( "\\w+" ) ) {
            // Read a second time from the request; the value is the same one that passed the
            // check.
            viewName = request.getParameter( "viewName" );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Search list page filled with the user's business list from getMyBizList.
     */
    public ModelAndView search_list( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_search_list_page";
        HashMap model = new HashMap();

        String msg = resourceService.getMyBizList( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * First step of a remote comparison: lists the servers through getResourceServerList for the
     * user to choose from.
     */
    public ModelAndView remote_diff( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_remote_diff_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceServerList( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Second step: doRemoteDiff produces the comparison shown on the result view.
     */
    public ModelAndView remote_diff_result( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_remote_diff_result";
        HashMap model = new HashMap();

        String msg = resourceService.doRemoteDiff( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Lock check form rendered with an empty model.
     */
    public ModelAndView resource_check_lock_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_check_lock_form_page";
        HashMap model = new HashMap();

        return new ModelAndView( viewName, model );
    }

    /**
     * History grid form rendered with an empty model.
     */
    public ModelAndView history_grid_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_checkoutin_history_grid_form_page";
        HashMap model = new HashMap();

        return new ModelAndView( viewName, model );
    }

    /**
     * Renders the same view as diff, so the page must accept the model produced by either doDiff
     * or doDiff_sc.
     */
    public ModelAndView diff_sc( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_diff_page";
        HashMap model = new HashMap();

        String msg = resourceService.doDiff_sc( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Same service call as list_index_instance, shown on the add-instance page.
     */
    public ModelAndView resource_add_instance( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_add_instance_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceListIndexInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Add form fed by the shared tree result of getResourceListTreeInstance.
     */
    public ModelAndView resource_add_form_instance( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_add_form_instance_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceListTreeInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Search-path page fed by the same tree result.
     */
    public ModelAndView resource_add_search_path( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_add_search_path_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceListTreeInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Lists remote servers through getRemoteServerList.
     */
    public ModelAndView resource_list_remote( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_list_remote_page";
        HashMap model = new HashMap();

        String msg = resourceService.getRemoteServerList( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Same data as list_select_instance, rendered on the remote selection view.
     */
    public ModelAndView list_select_remote( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_list_select_remote_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResourceListSelectInstance( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Saves a new mapping through saveNewResourceMap and on success renders the remote selection
     * view, the same view list_select_remote uses.
     */
    public ModelAndView new_resource_save( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_list_select_remote_page";
        HashMap model = new HashMap();

        String msg = resourceService.saveNewResourceMap( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Same form data as checkout_to_server_form, shown on the copy-to-server page.
     */
    public ModelAndView copy_file_to_server_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_copy_to_server_form_page";
        HashMap model = new HashMap();

        String msg = resourceService.getToServerFormInfo( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Performs the copy through copyFileToServer and shows its result.
     */
    public ModelAndView copy_file_to_server( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_copy_to_server_page";
        HashMap model = new HashMap();

        String msg = resourceService.copyFileToServer( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Management list shell rendered with an empty model; res_manage_search supplies the data.
     */
    public ModelAndView res_manage_list( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_manage_list_page";
        HashMap model = new HashMap();

        return new ModelAndView( viewName, model );
    }

    /**
     * Management search results from getResManageList.
     */
    public ModelAndView res_manage_search( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_manage_search_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResManageList( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Form filled by getCmCallForm.
     */
    public ModelAndView cm_call_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_cm_call_form_page";
        HashMap model = new HashMap();

        String msg = resourceService.getCmCallForm( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Configuration grid form; it has no error view.
     */
    public ModelAndView conf_map_grid_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_conf_grid_form_page";
        HashMap model = new HashMap();

        // The return value is not checked, so a service message does not change the view here.
        resourceService.getResourceMapConf( request, response, model );
        // The current user's id comes from the HTTP session; if getUserId returned null, toString
        // would throw a NullPointerException, so this page needs a session that carries a user id.
        model.put( "USER_ID", new SessionHelper( request.getSession() ).getUserId().toString() );

        return new ModelAndView( viewName, model );
    }

    /**
     * Saves mapping configuration through saveResourceMapConf.
     */
    public ModelAndView map_save_conf( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_map_save_conf_page";
        HashMap model = new HashMap();

        String msg = resourceService.saveResourceMapConf( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Prepares the artifact upload page with data from getArtifactsUploadInfo.
     */
    public ModelAndView resource_artifact_add_instance( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_artifact_add_page";
        HashMap model = new HashMap();

        String msg = resourceService.getArtifactsUploadInfo( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Handles the artifact upload itself through artifactUpload.
     */
    public ModelAndView resource_artifact_upload( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_artifact_upload_page";
        HashMap model = new HashMap();

        String msg = resourceService.artifactUpload( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Local check-in form, built from the same getResource data as detail_view.
     */
    public ModelAndView checkin_local_form( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_checkin_local_form_page";
        HashMap model = new HashMap();

        String msg = resourceService.getResource( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }

    /**
     * Local check-in through checkIn, reusing the result view of checkin_at_server.
     */
    public ModelAndView checkin_local( HttpServletRequest request,
            HttpServletResponse response )
        throws Exception
    {
        String viewName = "resource_checkin_at_server_page";
        HashMap model = new HashMap();

        String msg = resourceService.checkIn( request, response, model );
        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }
}
