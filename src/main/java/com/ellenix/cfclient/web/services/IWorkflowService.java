/*
 * Declares the workflow operations: the left menu, document lists, the current user id, list
 * parameters, user request creation and the dev form. getDocList takes an extra int listType.
 * createUserRequest and getDevForm are the only methods that declare throws Exception.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IWorkflowService extends IService
{
    /**
     * RECEIVE, WRITE and SEARCH are implicitly public static final ints with the distinct values
     * 0, 1 and 2. getDocList is the only method here with an int parameter, listType.
     */
    final static int RECEIVE = 0;
    final static int WRITE   = 1;
    final static int SEARCH  = 2;

    String makeLeftMenu(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getDocList(HttpServletRequest request, HttpServletResponse response, HashMap param, int listType);

    String getSearchDocList(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getDeployDocList(HttpServletRequest request, HttpServletResponse response, HashMap param);


    String getUserId(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String setListParam(HttpServletRequest request, HttpServletResponse response, HashMap hmParam);

    String createUserRequest(HttpServletRequest request, HttpServletResponse response, HashMap hmParam) throws Exception;

    String getDevForm(HttpServletRequest request, HttpServletResponse response, HashMap hmParam) throws Exception;
}
