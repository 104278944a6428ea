/*
 * Declares two report reads, process data and a request report list, each taking the request, the
 * response and a raw HashMap.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IReportService extends IService
{
    String getProcessData(HttpServletRequest request, HttpServletResponse response, HashMap param);

    String getRequestReportList(HttpServletRequest request, HttpServletResponse response, HashMap param);

}
