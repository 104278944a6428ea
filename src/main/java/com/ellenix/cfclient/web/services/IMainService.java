/*
 * Declares login, logout, menu building, code lists, user registration and lookup, personal menus,
 * and off-duty handling. Most methods take the request, the response and a raw HashMap and return
 * a String. login and logout differ: they take no map, and logout returns nothing. Extending
 * IService also brings in getParamter and getString.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IMainService extends IService
{

    String login(HttpServletRequest request, HttpServletResponse response);

    /**
     * agent_login, unlike login, also receives the raw param map.
     */
    String agent_login(HttpServletRequest request, HttpServletResponse response, HashMap param);

    void logout(HttpServletRequest request, HttpServletResponse response);

    String makeTopMenu(HttpServletRequest request, HttpServletResponse response,  HashMap param);

    String makeLeftMenuTree(HttpServletRequest request, HttpServletResponse response,  HashMap param);

    String setFrameworkInfo(HttpServletRequest request, HttpServletResponse response, HashMap param);


    String getCodeList(HttpServletRequest request, HttpServletResponse response, HashMap param);


    String registerUser(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String checkUserId(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getUserInfo(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getMyMenuList(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String deleteMyMenu(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String createMyMenu(HttpServletRequest request, HttpServletResponse response, HashMap param);

    /**
     * releaseAbsent, getOffDutyInfo, setOffDutyInfo and clearPass share the standard request,
     * response and map signature.
     */
    String releaseAbsent(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String getOffDutyInfo(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String setOffDutyInfo(HttpServletRequest request, HttpServletResponse response, HashMap param);
    String clearPass(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String searchId(HttpServletRequest request, HttpServletResponse response, HashMap param);
}
