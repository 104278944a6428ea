/*
 * Declares a single check, isDownLoadable. It answers true or false for a user, deploy, resource
 * and goInId, given the request, the session helper and a model map.
 */
package com.ellenix.cfclient.web.services;

import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public interface IDownLoadService
{
    boolean isDownLoadable(HttpServletRequest request, SessionHelper currentUser, String userId, String deployId, String resId, String goInId, HashMap model);
}
