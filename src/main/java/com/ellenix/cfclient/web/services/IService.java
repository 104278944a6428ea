/*
 * Declares getParamter and getString, which read a named value against a request. They are
 * inherited by every service interface that extends IService.
 */
package com.ellenix.cfclient.web.services;

import javax.servlet.http.HttpServletRequest;

public interface IService
{
    public String getParamter(HttpServletRequest request, String name);
    public String getString(HttpServletRequest request, String name);

}
