/*
 * Declares the configuration operations the web layer calls. Every method has the same shape: it
 * takes the servlet request, the servlet response and a raw HashMap of parameters, and it returns
 * a String. The operations cover business and module locations, build files, build objects and
 * their targets, scripts, connections, project authority, deploy dates, holidays and workflow
 * lines and participants. Since the map is raw, every value an implementation reads from param
 * comes back as Object and must be cast.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extending IService means an implementing class must also supply getParamter and getString.
 * Config methods can therefore take a named value from the request itself, not only from the param
 * map.
 */
public interface IConfigService extends IService
{
    /**
     * Reads and writes are separate methods. Nine getters here have an insertUpdate counterpart
     * elsewhere in this interface: biz loc, module basic, module loc, build file, build obj loc,
     * build obj target loc, script file, IO script and connection info.
     */
    String getBizLocInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String insertUpdateBizLoc(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getBuildFileInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getModuleLocInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getModuleDeployLocInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    /**
     * The read counterpart of insertUpdateModuleBasic is getModuleBasicInfo, which is declared
     * further down. A change to one of these usually needs matching keys in the other.
     */
    String insertUpdateModuleBasic(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String insertUpdateModuleLoc(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String insertUpdateBuildFile(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getBuildObjLocInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String insertUpdateBuildObjLoc(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getBuildObjTargetLocInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String insertUpdateBuildObjTargetLoc(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String agentCheck(HttpServletRequest request, HttpServletResponse response,
            HashMap param);

    /**
     * getWFLine, getWFLineDetail, getWFLineAddInfo, saveWFLine and deleteWFLine form one group.
     * Unlike the location methods, saving and deleting are separate calls here, not a single
     * insertUpdate.
     */
    String getWFLine(HttpServletRequest request, HttpServletResponse response,
            HashMap param);

    String getWFLineDetail(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getWFLineAddInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String saveWFLine(HttpServletRequest request, HttpServletResponse response,
            HashMap param);

    String deleteWFLine(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    /**
     * The participant operations are split into reading the current participant by instance id,
     * changing a participant, adding participants and deleteParticipant, which is declared near
     * the end of the interface.
     */
    String getCurrentParticipantByInstId(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String changeParticipant(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String addParticipants(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String sendMyDocToOther(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getScriptFileInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String insertUpdateScriptFile(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getIOScriptInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String insertUpdateIOScript(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getModuleBasicInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getModuleInfoByResId(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getMachineNConnectType(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    /**
     * Only this method names its servlet parameters httpServletRequest and httpServletResponse.
     * Parameter names are not part of a Java signature, so implementations and callers see the
     * same shape as every other method.
     */
    String getConnectionInfo(HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse, HashMap param);

    String insertUpdateConnectionInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getProjectAuthDetail(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String saveProjectAuth(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getBizDeployDtInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String updateBizDeployDtInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    /**
     * Holiday handling has no separate insert method. A form method serves both insert and update,
     * updateHolidayInfo does the write, and deleteHolidayInfo removes an entry.
     */
    String getHolidayInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getHolidayInsertUpdateForm(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String updateHolidayInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String deleteHolidayInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getCmCollectMap(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String updateCmCollectMap(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getModuleBizList(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String getProjectInfo(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String deleteParticipant(HttpServletRequest request,
            HttpServletResponse response, HashMap param);

    String notifyNextSave(HttpServletRequest request, HttpServletResponse response, HashMap param);

}
