/*
 * Declares the deploy operations. Most of them take the servlet request, the response and a raw
 * HashMap and return a String, the same shape the other service interfaces use. A few members step
 * outside that shape: they work directly on a CommonDAO or DBAssistant, or on plain maps, and they
 * declare throws Exception. Those members let deploy logic run inside a caller's own database work
 * rather than through a web request. CommonDAO and DBAssistant are imported only for those
 * signatures.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.dao.CommonDAO;
import jspeed.base.query.DBAssistant;

/**
 * As an IService, every implementation must also provide getParamter and getString. Callers can
 * rely on both being present alongside the deploy methods.
 */
public interface IDeployService extends IService
{
    String deleteRelateRes(HttpServletRequest request,
            HttpServletResponse response, HashMap param);



    String getScheduleTypeList(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getStatusList(HttpServletRequest request, HttpServletResponse response, HashMap param);

    /**
     * isUrgentOrEmergency takes a CommonDAO and the model map instead of servlet objects and
     * returns a boolean. Because it declares throws Exception, any caller has to catch the
     * exception or propagate it.
     */
    boolean isUrgentOrEmergency(CommonDAO daoAssist, HashMap model) throws Exception ;



    String getDeploy(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getCreateFormInfo(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String createDeploy(HttpServletRequest request, HttpServletResponse response, HashMap param);



    /**
     * This createDeploy overload is selected when a DBAssistant is passed. It returns void and
     * throws Exception, so its outcome reaches the caller only through its arguments, such as
     * toReturn. modifyDeploy follows the same String-versus-void pattern.
     */
    void createDeploy(DBAssistant dbAssistant, HashMap param, HashMap toReturn) throws Exception ;

    String getModifyFormInfo(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String modifyDeploy(HttpServletRequest request, HttpServletResponse response, HashMap param);

    void modifyDeploy(DBAssistant dbAssistant, HashMap param, HashMap toReturn) throws Exception ;

    String deleteDeploy(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getDeployByInstance(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String getDeployHistory(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getDeployMapForm(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String getDeployMapOpForm(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String getDeployMapOpView(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String getDeployOpWorkForm(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String deployOpWork(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getBackupList(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String rollbackProcess(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String executeRollBackBuild(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getDeployMergeMapForm(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String getMergeDeployList(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String getDeployMergeInfo(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String getDeployMergeMapOpForm(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getInterimDeployBuildForm(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String getInterimDeployBuildView(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String interimDeployBuild(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String interimDeployBuildConfirm(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getAddRelativeResForm(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String getAddDeployModuleForm(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getExtraDeployHistory(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String cancelDeployBuild(HttpServletRequest request, HttpServletResponse response, HashMap param);


    /**
     * isRealDeploy and isStagDeploy take only the request and the response, with no param map.
     * Each returns a boolean and declares throws Exception.
     */
    boolean isRealDeploy(HttpServletRequest request, HttpServletResponse response) throws Exception;
    boolean isStagDeploy(HttpServletRequest request, HttpServletResponse response) throws Exception;



    /**
     * getBuildFormInfo needs no servlet objects at all. It works on the param and toReturn maps,
     * returns nothing and may throw Exception.
     */
    void getBuildFormInfo(HashMap param, HashMap toReturn) throws Exception;


    /**
     * The group methods pair a create with a cancel twice: createGroupDeploy goes with
     * cancelGroupDeployBuild, and createGroupMergeDeploy goes with cancelGroupMergeDeployBuild.
     */
    String getCreateGroupFormInfo(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String createGroupDeploy(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String cancelGroupDeployBuild(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String createGroupMergeDeploy(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String cancelGroupMergeDeployBuild(HttpServletRequest request, HttpServletResponse response, HashMap param);

}
