/*
 * Declares reads and saves for test results and test cases. Unlike most service interfaces here,
 * it does not extend IService. Every method declares throws Exception, so callers must catch it or
 * rethrow it.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ITestCaseService
{
    String getTestResult(HttpServletRequest request, HttpServletResponse response, HashMap param) throws Exception;
    String saveTestResult(HttpServletRequest request, HttpServletResponse response, HashMap param) throws Exception;

    String getTestCase(HttpServletRequest request, HttpServletResponse response, HashMap param) throws Exception;
    String saveTestCase(HttpServletRequest request, HttpServletResponse response, HashMap param) throws Exception;

}
