/* Stand-in for the missing framework interface com.ellenix.cf.datahandler.IDataHandler: a tree/grid data source for the grid component, written from its implementations. */
package com.ellenix.cf.datahandler;

import javax.servlet.http.HttpServletRequest;

import com.nitobi.server.handler.GetHandler;

public interface IDataHandler {

	/** Reads the request and returns the filled handler whose records are written back to the grid. */
	public GetHandler getHandler(HttpServletRequest req) throws Exception;
}
