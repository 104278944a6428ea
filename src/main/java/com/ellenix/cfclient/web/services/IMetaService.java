/*
 * Declares operations that build meta list and form pages, update meta info or a resource, and
 * read meta info and its history. Unlike the other service interfaces, each parameter map is typed
 * HashMap<String, Object>, so keys are Strings and a value needs a cast only for its concrete
 * type.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IMetaService extends IService
{


    String makeMetaListPage(HttpServletRequest request,HttpServletResponse response, HashMap<String, Object> param);

    String makeMetaInfoFormPage(HttpServletRequest request,HttpServletResponse response, HashMap<String, Object> param);

    String updateMetaInfoOrResource(HttpServletRequest request, HttpServletResponse response, HashMap<String, Object> param);

    String getMetaInfo(HttpServletRequest request, HttpServletResponse response, HashMap<String, Object> param);

    String getMetaHistoryInfo(HttpServletRequest request, HttpServletResponse response, HashMap<String, Object> param);


}
