/*
 * Runs report queries built from named SQL templates and returns each result as a JDOM document.
 * Each report method first copies its parameter array through escapeSqlStrings. It then turns the
 * entries into a SQL condition string, where a "%" entry usually means that filter is skipped. The
 * string goes into a map under WHERE1, or WHERE for the daily resource report, and QueryService
 * expands the named template with it before QueryHelper runs the SQL. fetchData writes the column
 * names as col1..colN attributes on a result_info element and adds one result element per row
 * under ROOT. Exceptions are logged and swallowed, so a caller gets a document even when the query
 * fails, possibly with no result rows.
 */
package com.ellenix.cfclient.report;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

import jspeed.base.jdbc.QueryHelper;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds no per-call state. Every report method builds its own document, helper and condition
 * string, so the only thing shared between calls is the logger field.
 */
public class ContentDBHelper
{
	/**
	 * The one logger shared by all report methods. Each catch block writes the exception text here
	 * at level 1 and also prints the stack trace.
	 */
	Logger logger = LogService.getInstance().getLogger("cf.user.log");
	
	/**
	 * 기결통계집계
	 * @param userParam
	 * @return
	 */
	public Document getRequestDepByRequestDepId(String [] userParam)	{
		// The parameters are copied before any condition is built: index 0 selects the date
		// column, and indexes 1 and 2 are the lower and upper bounds. Working on the copy leaves
		// the caller's array unchanged. Because escaping happens here, outside the try block, a
		// null array only fails later, at the first index inside the try. That exception is
		// caught, and the empty document is returned.
		userParam = escapeSqlStrings( userParam );
				
		// ROOT gets its result_info child before the query runs. A failed query therefore still
		// returns ROOT with an empty result_info, and the result rows added later always come
		// after result_info.
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			// The helper is created inside the try. If construction throws, qHelper stays null and
			// the finally block skips closing it.
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			// This is a key that QueryService resolves to a SQL template, not SQL text. The
			// template is expected to contain a WHERE1 placeholder for the condition built below.
			String query = "com.ellenix.site.report.cr.count.requestDepId"; 
			
			// 처리일자
			if ( userParam[0].equals("FINISHED_DT") )	{
				sWhereCondition1.append("\n and A.INST_FINISHED_DT BETWEEN '"+userParam[1]+"'||'000000'");
				sWhereCondition1.append(" AND '"+userParam[2]+"'||'999999' ");
			}	else	{
				sWhereCondition1.append("\n and B.ACCEPTED_DT BETWEEN '"+userParam[1]+"'");
				sWhereCondition1.append(" AND '"+userParam[2]+"' ");
			}
			
			// The key must match the placeholder name in the template. This method and most others
			// use WHERE1; the daily resource report uses WHERE.
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			// QueryService substitutes the condition text into the template, and QueryHelper runs
			// the resulting SQL string directly.
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			// Rows are added to rootElement as they are read. An exception partway through leaves
			// the rows already added in the returned document.
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			// Every exception is reported here and not rethrown, including index errors from a
			// short parameter array. The caller cannot tell an empty result from a failed query
			// except by the log.
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			// The result set is closed before the helper that produced it. Each close has its own
			// try, so a failing close does not stop the ones after it.
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		// The return value is never null. On failure it holds ROOT with result_info and whatever
		// rows were fetched before the error.
		return returnDoc;
	}
	
	/**
	 * 기결통계집계
	 * @param userParam
	 * @return
	 */
	public Document getRequestDepByBranchInfoCd(String [] userParam)	{
		// Takes the same three parameters as getRequestDepByRequestDepId (date mode, lower bound,
		// upper bound) and builds the same condition. It differs only in the template key, so any
		// change to the date logic has to be made in both methods.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.branchInfoCd"; 
			
			// 처리일자
			if ( userParam[0].equals("FINISHED_DT") )	{
				// Same padding as the other reports: the lower bound X becomes X000000 and the
				// upper bound Y becomes Y999999 for INST_FINISHED_DT under alias A. Other modes
				// compare B.ACCEPTED_DT with the raw bounds.
				sWhereCondition1.append("\n and A.INST_FINISHED_DT BETWEEN '"+userParam[1]+"'||'000000'");
				sWhereCondition1.append(" AND '"+userParam[2]+"'||'999999' ");
			}	else	{
				sWhereCondition1.append("\n and B.ACCEPTED_DT BETWEEN '"+userParam[1]+"'");
				sWhereCondition1.append(" AND '"+userParam[2]+"' ");
			}
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}	
	
	/**
	 * 기결통계집계
	 * @param userParam
	 * @return
	 */
	public Document getRequestTotal(String [] userParam)	{
		// Index 0 is a process filter or "%". Index 1 is the date mode, and indexes 2 and 3 are
		// the bounds, so every index is one higher than in the two reports above.
		userParam = escapeSqlStrings( userParam );
		// The wrapping runs after escaping, so quotes already in the value are doubled, and the
		// quotes added by the wrapper are not. For example, "5" becomes TO_NUMBER('5'). "%" is
		// left as it is, so the check below still sees it and adds no process filter. A null array
		// or a null first entry skips the wrapping.
		if ( userParam != null && userParam.length > 0 && userParam[0] != null && ! userParam[0].equals("%") )	{
			userParam[0] = "TO_NUMBER('" + userParam[0] + "')";
		}
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try	{
			
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.list.requestTotal"; 
			
			// 프로세스구분
			if ( ! userParam[0].equals("%") )	{
				sWhereCondition1.append("\n and A.PROC_ID = "+userParam[0]);
			}
			
			// 처리일자
			if ( userParam[1].equals("FINISHED_DT") )	{
				sWhereCondition1.append("\n and A.INST_FINISHED_DT BETWEEN '"+userParam[2]+"'||'000000'");
				sWhereCondition1.append(" AND '"+userParam[3]+"'||'999999' ");
			}	else	{
				sWhereCondition1.append("\n and B.ACCEPTED_DT BETWEEN '"+userParam[2]+"'");
				sWhereCondition1.append(" AND '"+userParam[3]+"' ");
			}
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}	
	
	/**
	 * 기결통계집계
	 * @param userParam
	 * @return
	 */
	public Document getRequestBiz(String [] userParam)	{
		// Takes the same three parameters as getRequestDepByRequestDepId, but the table aliases in
		// its condition differ: finished dates are on alias C and accepted dates on alias A. These
		// must match the aliases in its template.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.requestBiz"; 
			
			// 처리일자
			if ( userParam[0].equals("FINISHED_DT") )	{
				// The padding is the same as in the other date reports, with the lower bound X
				// becoming X000000 and the upper bound Y becoming Y999999, but applied to
				// C.INST_FINISHED_DT.
				sWhereCondition1.append("\n and C.INST_FINISHED_DT BETWEEN '"+userParam[1]+"'||'000000'");
				sWhereCondition1.append(" AND '"+userParam[2]+"'||'999999' ");
			}	else	{
				sWhereCondition1.append("\n and A.ACCEPTED_DT BETWEEN '"+userParam[1]+"'");
				sWhereCondition1.append(" AND '"+userParam[2]+"' ");
			}
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}	
	

	/**
	 * 기결지연건수통계
	 * @param userParam
	 * @return
	 */
	public Document getRequestDelay(String [] userParam)	{
		// Uses the same parameter layout as getRequestTotal, including the TO_NUMBER wrapping of a
		// non-"%" process value. Its date clauses differ because they wrap the date columns in
		// NVL.
		userParam = escapeSqlStrings( userParam );
		// Escaping comes before the wrapping here too. For example, "7" becomes TO_NUMBER('7'),
		// and "%" stays unchanged so the process filter below is skipped.
		if ( userParam != null && userParam.length > 0 && userParam[0] != null && ! userParam[0].equals("%") )	{
			userParam[0] = "TO_NUMBER('" + userParam[0] + "')";
		}
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.requestDelay"; 
			
			// 프로세스구분
			if ( ! userParam[0].equals("%") )	{
				// Receives the wrapped number expression from index 0, giving for example "and
				// A.PROC_ID = TO_NUMBER('7')".
				sWhereCondition1.append("\n and A.PROC_ID = "+userParam[0]);
			}
			
			// 처리일자
			if ( userParam[1].equals("FINISHED_DT") )	{
				// NVL counts a row with no finished date as dated today in YYYYMMDD form, so such
				// rows still take part in the range test. The substituted value is padded with
				// 000000, like the bounds it is compared with.
				sWhereCondition1.append("\n and NVL(A.INST_FINISHED_DT,TO_CHAR(SYSDATE,'YYYYMMDD')||'000000') BETWEEN '"+userParam[2]+"'||'000000'");
				sWhereCondition1.append(" AND '"+userParam[3]+"'||'999999' ");
			}	else	{
				// A missing accepted date is replaced by today in YYYYMMDD form without padding,
				// because the bounds in this branch are also unpadded. A row with no accepted date
				// therefore falls inside the range only when today lies between the bounds.
				sWhereCondition1.append("\n and NVL(B.ACCEPTED_DT,TO_CHAR(SYSDATE,'YYYYMMDD')) BETWEEN '"+userParam[2]+"'");
				sWhereCondition1.append(" AND '"+userParam[3]+"' ");
			}
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 변경관리 통계
	 * @param userParam
	 * @return
	 */
	public Document getProgramChangeStatic(String [] userParam)	{
		// Uses the same parameter layout and TO_NUMBER wrapping as getRequestTotal. The conditions
		// use the AA and BB aliases and the same NVL substitution of today as getRequestDelay.
		userParam = escapeSqlStrings( userParam );
		if ( userParam != null && userParam.length > 0 && userParam[0] != null && ! userParam[0].equals("%") )	{
			userParam[0] = "TO_NUMBER('" + userParam[0] + "')";
		}
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.programChangeStatic"; 
			
			// 프로세스구분
			if ( ! userParam[0].equals("%") )	{
				// AA must be the alias that carries PROC_ID in this template. The value is already
				// wrapped, e.g. "and AA.PROC_ID = TO_NUMBER('3')".
				sWhereCondition1.append("\n and AA.PROC_ID = "+userParam[0]);
			}
			
			// 처리일자
			if ( userParam[1].equals("FINISHED_DT") )	{
				// A missing finished date counts as today in YYYYMMDD form padded with 000000,
				// compared against bounds padded with 000000 and 999999.
				sWhereCondition1.append("\n and NVL(AA.INST_FINISHED_DT,TO_CHAR(SYSDATE,'YYYYMMDD')||'000000') BETWEEN '"+userParam[2]+"'||'000000'");
				sWhereCondition1.append(" AND '"+userParam[3]+"'||'999999' ");
			}	else	{
				// A null accepted date becomes today in YYYYMMDD form and is compared with the
				// unpadded bounds, the same as in getRequestDelay.
				sWhereCondition1.append("\n and NVL(BB.ACCEPTED_DT,TO_CHAR(SYSDATE,'YYYYMMDD')) BETWEEN '"+userParam[2]+"'");
				sWhereCondition1.append(" AND '"+userParam[3]+"' ");
			}
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 제작일보
	 * @param userParam
	 * @return
	 */
	public Document getFPData(String [] userParam)	{
		// Takes three parameters laid out as in getRequestDepByRequestDepId: date mode, lower
		// bound and upper bound. The columns are on aliases AA and BB, with no NVL, so rows with a
		// null date do not match either branch.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.getFPData"; 
			
			// 처리일자
			if ( userParam[0].equals("FINISHED_DT") )	{
				// FINISHED_DT pads the bounds as in the other reports: the lower bound X becomes
				// X000000 and the upper bound Y becomes Y999999.
				sWhereCondition1.append("\n and AA.INST_FINISHED_DT BETWEEN '"+userParam[1]+"'||'000000'");
				sWhereCondition1.append(" AND '"+userParam[2]+"'||'999999' ");
			}	else	{
				sWhereCondition1.append("\n and BB.ACCEPTED_DT BETWEEN '"+userParam[1]+"'");
				sWhereCondition1.append(" AND '"+userParam[2]+"' ");
			}
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	
	/**
	 * 운영거래 SOURCE 코드별 통계 현황
	 * @param userParam
	 * @return
	 */
	public Document getFPTran(String [] userParam)	{
		// Has the same parameter layout and condition as getFPData, with a different template key.
		// The two methods differ only in which named query runs.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.getFPTran";
			
			// 처리일자
			if ( userParam[0].equals("FINISHED_DT") )	{
				// The AA and BB aliases must exist in the getFPTran template. Otherwise the
				// database rejects the expanded SQL, and the catch block returns an empty report.
				sWhereCondition1.append("\n and AA.INST_FINISHED_DT BETWEEN '"+userParam[1]+"'||'000000'");
				sWhereCondition1.append(" AND '"+userParam[2]+"'||'999999' ");
			}	else	{
				sWhereCondition1.append("\n and BB.ACCEPTED_DT BETWEEN '"+userParam[1]+"'");
				sWhereCondition1.append(" AND '"+userParam[2]+"' ");
			}
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	
	/**
	 * 단위테스트 성능이력 현황
	 * @param userParam
	 * @return
	 */
	public Document getFPoint(String [] userParam)	{
		// Has the same three-parameter layout and the same AA and BB conditions as getFPData, run
		// against the getFPoint template.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.getFPoint"; 
			
			// 처리일자
			if ( userParam[0].equals("FINISHED_DT") )	{
				// The lower bound X becomes X000000 and the upper bound Y becomes Y999999, so the
				// bounds match INST_FINISHED_DT values that carry six extra characters.
				sWhereCondition1.append("\n and AA.INST_FINISHED_DT BETWEEN '"+userParam[1]+"'||'000000'");
				sWhereCondition1.append(" AND '"+userParam[2]+"'||'999999' ");
			}	else	{
				sWhereCondition1.append("\n and BB.ACCEPTED_DT BETWEEN '"+userParam[1]+"'");
				sWhereCondition1.append(" AND '"+userParam[2]+"' ");
			}
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	
	/**
	 * 일별 시스템별 프로그램 수정 현황
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_01(String [] userParam)	{
		// Reads five parameters. Each is skipped when it is "%", except index 3, which adds a
		// clause only for the values "2" or "3". A shorter array fails at the first missing index
		// inside the try, and the caught exception leaves an empty report.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_01"; 
			
			// 01 시스템
			if ( ! userParam[0].equals("%") )	{
				// A single system value feeds two columns. Characters two and three go to
				// rm_syscd, and the first character is appended to JAWON for D.MACODE. For
				// example, "ABC" gives rm_syscd = 'BC' and MACODE = 'JAWONA'.
				sWhereCondition1.append("\n AND A.rm_syscd = SUBSTR('"+userParam[0]+"',2,2)"+
				  " AND D.MACODE = 'JAWON'||SUBSTR('"+userParam[0]+"',1,1) ");
				
			}
			
			// 02 자원구별
			if ( ! userParam[1].equals("%") )	{
				// Compares the resource code exactly, with no wildcard, even though "%" is the
				// skip marker.
				sWhereCondition1.append("\n AND A.rm_rsrccd = '"+userParam[1]+"'");
			}
			
			// 03 프로그램명		
			if ( ! userParam[2].equals("%") )	{
				// The column is upper-cased but the parameter is not, so a match needs the value
				// in upper case already.
				sWhereCondition1.append("\n AND UPPER(A.rm_rsrcname) = '"+userParam[2]+"'");
			}
			
			// 04 SJBF추출
			if ( userParam[3].equals("2") )	{				
				// "2" keeps rows whose rm_lstver sorts above '0000', and "3" keeps rows that sort
				// below '0001'. Both are character comparisons. Any other value, "%" included,
				// adds no clause.
				sWhereCondition1.append("\n and a.rm_lstver > '0000' ");
			}	else if ( userParam[3].equals("3") )	{
				sWhereCondition1.append("\n and a.rm_lstver < '0001' ");
			}
			
			// 05 곤영계
			if ( ! userParam[4].equals("%") )	{
				// Filters on rm_dsncd by exact match when a value is given.
				sWhereCondition1.append("\n AND A.rm_dsncd = '"+userParam[4]+"'");
			}					
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 변경관리 이력현황 -- 현재 테이블 변경
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_02(String [] userParam)	{
		// Builds the same five filters as getCF_RIMS_01. The only difference is that the MACODE
		// check is on alias E, so each template has to use the alias its method writes.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_02"; 
			
			// 01 시스템
			if ( ! userParam[0].equals("%") )	{
				// Splits the system value the same way as getCF_RIMS_01: characters two and three
				// go to rm_syscd, and the first character is appended to JAWON. For example, "XYZ"
				// gives rm_syscd = 'YZ' and E.MACODE = 'JAWONX'.
				sWhereCondition1.append("\n AND A.rm_syscd = SUBSTR('"+userParam[0]+"',2,2)"+
				  " AND E.MACODE = 'JAWON'||SUBSTR('"+userParam[0]+"',1,1) ");
				
			}
			
			// 02 자원구별
			if ( ! userParam[1].equals("%") )	{
				sWhereCondition1.append("\n AND A.rm_rsrccd = '"+userParam[1]+"'");
			}
			
			// 03 프로그램명		
			if ( ! userParam[2].equals("%") )	{
				sWhereCondition1.append("\n AND UPPER(A.rm_rsrcname) = '"+userParam[2]+"'");
			}
			
			// 04 SJBF추출
			if ( userParam[3].equals("2") )	{				
				sWhereCondition1.append("\n and a.rm_lstver > '0000' ");
			}	else if ( userParam[3].equals("3") )	{
				sWhereCondition1.append("\n and a.rm_lstver < '0001' ");
			}
			
			// 05 곤영계
			if ( ! userParam[4].equals("%") )	{
				sWhereCondition1.append("\n AND A.rm_dsncd = '"+userParam[4]+"'");
			}					
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 변경관리 이력현황 -- 현재 테이블 변경
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_03(String [] userParam)	{
		// Reads three parameters: a system value, an editor value and a resource code. Each is
		// skipped when it is "%".
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_03"; 
			
			// 01 시스템
			if ( ! userParam[0].equals("%") )	{
				// Uses the same two-column split of the system value as the other RIMS reports,
				// with the MACODE check on alias C.
				sWhereCondition1.append("\n AND A.rm_syscd = SUBSTR('"+userParam[0]+"',2,2)"+
				  " AND C.MACODE = 'JAWON'||SUBSTR('"+userParam[0]+"',1,1) ");
				
			}
			
			// 02 관리자 코드
			if ( ! userParam[1].equals("%") )	{
				// Index 1 filters rm_editor by exact match.
				sWhereCondition1.append("\n AND A.rm_editor = '"+userParam[1]+"'");
			}
			
			// 03 파일이름		
			if ( ! userParam[2].equals("%") )	{
				// Index 2 goes to rm_rsrccd, not to a name column, and is matched exactly.
				sWhereCondition1.append("\n AND A.rm_rsrccd = '"+userParam[2]+"'");
			}

							
			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 산출물관리 이력현황 
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_04(String [] userParam)	{
		// Reads four parameters, each skipped when it is "%". Unlike the earlier RIMS reports, the
		// system value adds no MACODE condition.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_04"; 
			
			// 01 시스템
			if ( ! userParam[0].equals("%") )	{
				// Only characters two and three of the system value are used here. For example,
				// "ABC" filters rm_syscd = 'BC', and the first character is ignored.
				sWhereCondition1.append("\n AND A.rm_syscd = SUBSTR('"+userParam[0]+"',2,2) ");
			}
			
			// 02 표준자산
			if ( ! userParam[1].equals("%") )	{
				// Index 1 filters rm_applinf by exact match.
				sWhereCondition1.append("\n AND A.rm_applinf = '"+userParam[1]+"'");
			}
			
			// 03 개발자
			if ( ! userParam[2].equals("%") )	{
				sWhereCondition1.append("\n AND A.rm_batch1 = '"+userParam[2]+"'");
			}
			
			// 04 버전
			if ( ! userParam[3].equals("%") )	{
				// This is the one lower-bound filter in this report: rm_batch2 is kept when it
				// sorts at or above the value as text. For example, '10' sorts below '9', so the
				// values must be of equal width for the order to hold.
				sWhereCondition1.append("\n AND A.rm_batch2 >= '"+userParam[3]+"'");
			}		

			
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 단위테스트 시스템별 테스트 결과 현황
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_05(String [] userParam)	{
		// Reads six parameters, each skipped when it is "%". Index 2 can also be one of the fixed
		// codes "97", "98" or "99", and each of these replaces the plain system filter with its
		// own clause.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_05"; 
			
			// 01 프로젝트
			if ( ! userParam[0].equals("%") )	{
				// The prjno column is upper-cased and the parameter is not, so only an upper-case
				// value can match.
				sWhereCondition1.append("\n AND upper(a.rm_prjno) = '"+userParam[0]+"'");
			}
			
			// 02 관리자
			if ( ! userParam[1].equals("%") )	{
				sWhereCondition1.append("\n AND a.rm_editor= '"+userParam[1]+"'");
			}
			
			// 03 시스템
			if ( ! userParam[2].equals("%") )	{
				// "97" and "98" keep names that appear in rims_resource_master with rm_kamsa equal
				// to '02' or 'A', or to '01' or 'A', respectively. "99" tests rm_audit = 'A'
				// instead. All three add the same qrycd and cmpchk tests.
				if ( userParam[2].equals("97") )	{ 
					sWhereCondition1.append("\n and a.rm_rsrcname in (select rm_rsrcname from rims_resource_master"+
											" where rm_kamsa = '02' or rm_kamsa = 'A' ) and a.rm_qrycd = '04' and a.rm_cmpchk = '1' ");
				}	else if ( userParam[2].equals("98") )	{
					sWhereCondition1.append("\n and a.rm_rsrcname in (select rm_rsrcname from rims_resource_master"+
											" where rm_kamsa = '01' or rm_kamsa = 'A') and a.rm_qrycd = '04' and a.rm_cmpchk = '1' ");					
				}	else if ( userParam[2].equals("99") )	{
					sWhereCondition1.append("\n and a.rm_audit = 'A' and a.rm_qrycd = '04' "+
											"and a.rm_cmpchk = '1' ");
				}	else	{
					// Any other code is compared with characters five and six of rm_acptno. For
					// example, "12" keeps rows whose rm_acptno has "12" in those two positions.
					sWhereCondition1.append("\n AND substr(rm_acptno,5,2)= '"+userParam[2]+"'");
				}
			}
			
			// 04 파일명		
			if ( ! userParam[3].equals("%") )	{
				// A trailing % is appended, so the value acts as a name prefix. Underscores and
				// percent signs inside the value are not doubled by escaping, so they still act as
				// LIKE wildcards.
				sWhereCondition1.append("\n and UPPER(a.rm_rsrcname) like '"+userParam[3]+"%'");
			}
			
			// 05 시작일
			if ( ! userParam[4].equals("%") )	{
				// The processing date is formatted as yyyymmdd and compared as text. The start and
				// end values must use the same eight-digit form, so that text order matches date
				// order.
				sWhereCondition1.append("\n and to_char(a.rm_PRCDATE,'yyyymmdd')>= '"+userParam[4]+"'");
			}
			
			// 06 종료일		
			if ( ! userParam[5].equals("%") )	{
				sWhereCondition1.append("\n and to_char(a.rm_PRCDATE,'yyyymmdd')<= '"+userParam[5]+"'");
			}
								
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 단위테스트 시스템별 테스트 결과 현황
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_05_01(String [] userParam)	{
		// Builds exactly the same six filters as getCF_RIMS_05, with the same codes "97", "98" and
		// "99" for index 2. It differs only in its template key.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_05_01"; 
			
			// 01 프로젝트
			if ( ! userParam[0].equals("%") )	{
				sWhereCondition1.append("\n AND upper(a.rm_prjno) = '"+userParam[0]+"'");
			}
			
			// 02 관리자
			if ( ! userParam[1].equals("%") )	{
				sWhereCondition1.append("\n AND a.rm_editor= '"+userParam[1]+"'");
			}
			
			// 03 시스템
			if ( ! userParam[2].equals("%") )	{
				// The code branches and their rm_kamsa, rm_audit, qrycd and cmpchk tests are the
				// same as in getCF_RIMS_05. A change to one method has to be copied to the other
				// two variants.
				if ( userParam[2].equals("97") )	{ 
					sWhereCondition1.append("\n and a.rm_rsrcname in (select rm_rsrcname from rims_resource_master"+
											" where rm_kamsa = '02' or rm_kamsa = 'A' ) and a.rm_qrycd = '04' and a.rm_cmpchk = '1' ");
				}	else if ( userParam[2].equals("98") )	{
					sWhereCondition1.append("\n and a.rm_rsrcname in (select rm_rsrcname from rims_resource_master"+
											" where rm_kamsa = '01' or rm_kamsa = 'A') and a.rm_qrycd = '04' and a.rm_cmpchk = '1' ");					
				}	else if ( userParam[2].equals("99") )	{
					sWhereCondition1.append("\n and a.rm_audit = 'A' "+
											"and a.rm_qrycd = '04' and a.rm_cmpchk = '1' ");
				}	else	{
					sWhereCondition1.append("\n AND substr(rm_acptno,5,2)= '"+userParam[2]+"'");
				}
			}
			
			// 04 파일명		
			if ( ! userParam[3].equals("%") )	{
				// The file name works as a LIKE prefix here too: "AB" becomes like 'AB%'.
				sWhereCondition1.append("\n and UPPER(a.rm_rsrcname) like '"+userParam[3]+"%'");
			}
			
			// 05 시작일
			if ( ! userParam[4].equals("%") )	{
				sWhereCondition1.append("\n and to_char(a.rm_PRCDATE,'yyyymmdd')>= '"+userParam[4]+"'");
			}
			
			// 06 종료일		
			if ( ! userParam[5].equals("%") )	{
				sWhereCondition1.append("\n and to_char(a.rm_PRCDATE,'yyyymmdd')<= '"+userParam[5]+"'");
			}
								
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 단위테스트 시스템별 테스트 결과 현황
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_05_02(String [] userParam)	{
		// This is the third copy of the getCF_RIMS_05 filters, run against the cf_rims_05_02
		// template.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_05_02"; 
			
			// 01 프로젝트
			if ( ! userParam[0].equals("%") )	{
				sWhereCondition1.append("\n AND upper(a.rm_prjno) = '"+userParam[0]+"'");
			}
			
			// 02 관리자
			if ( ! userParam[1].equals("%") )	{
				sWhereCondition1.append("\n AND a.rm_editor= '"+userParam[1]+"'");
			}
			
			// 03 시스템
			if ( ! userParam[2].equals("%") )	{
				// Only the exact strings "97", "98" and "99" choose the special clauses. Every
				// other non-"%" value falls through to the rm_acptno comparison on characters five
				// and six.
				if ( userParam[2].equals("97") )	{ 
					sWhereCondition1.append("\n and a.rm_rsrcname in (select rm_rsrcname from rims_resource_master"+
											" where rm_kamsa = '02' or rm_kamsa = 'A' ) and a.rm_qrycd = '04' and a.rm_cmpchk = '1' ");
				}	else if ( userParam[2].equals("98") )	{
					sWhereCondition1.append("\n and a.rm_rsrcname in (select rm_rsrcname from rims_resource_master"+
											" where rm_kamsa = '01' or rm_kamsa = 'A') and a.rm_qrycd = '04' and a.rm_cmpchk = '1' ");					
				}	else if ( userParam[2].equals("99") )	{
					sWhereCondition1.append("\n and a.rm_audit = 'A' "+
											"and a.rm_qrycd = '04' and a.rm_cmpchk = '1' ");
				}	else	{
					sWhereCondition1.append("\n AND substr(rm_acptno,5,2)= '"+userParam[2]+"'");
				}
			}
			
			// 04 파일명		
			if ( ! userParam[3].equals("%") )	{
				// The value is used as an upper-case name prefix, e.g. "X" gives like 'X%'.
				sWhereCondition1.append("\n and UPPER(a.rm_rsrcname) like '"+userParam[3]+"%'");
			}
			
			// 05 시작일
			if ( ! userParam[4].equals("%") )	{
				sWhereCondition1.append("\n and to_char(a.rm_PRCDATE,'yyyymmdd')>= '"+userParam[4]+"'");
			}
			
			// 06 종료일		
			if ( ! userParam[5].equals("%") )	{
				sWhereCondition1.append("\n and to_char(a.rm_PRCDATE,'yyyymmdd')<= '"+userParam[5]+"'");
			}
								
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 모니터링 단위테스트 구분단위 조회
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_06(String [] userParam)	{
		// Reads three parameters: a name prefix, a start day and an end day. The columns have no
		// table alias, so the names must resolve to a single table in the template.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_06";
			
			// 파일명		
			if ( ! userParam[0].equals("%") )	{
				// "AB" becomes like 'AB%' against the upper-cased rm_rsrcname.
				sWhereCondition1.append("\n and UPPER(rm_rsrcname) like '"+userParam[0]+"%'");
			}
			
			// 시작일
			if ( ! userParam[1].equals("%") )	{
				// The start and end days are compared as yyyymmdd text, so both bounds must be
				// eight-digit values for the range to follow date order.
				sWhereCondition1.append("\n and to_char(rm_PRCDATE,'yyyymmdd')>= '"+userParam[1]+"'");
			}
			
			// 종료일		
			if ( ! userParam[2].equals("%") )	{
				sWhereCondition1.append("\n and to_char(rm_PRCDATE,'yyyymmdd')<= '"+userParam[2]+"'");
			}
								
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 프로그램 추가 수정 현황
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_07(String [] userParam)	{
		// Reads only a start day and an end day. A "%" for either leaves that end of the range
		// open, and "%" for both applies no filter.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_07"; 
			
			// 시작일
			if ( !userParam[0].equals("%") )	{
				// For example, a start value S adds to_char(a.rm_PRCDATE,'yyyymmdd') >= 'S'. Both
				// bounds are inclusive.
				sWhereCondition1.append("\n and to_char(a.rm_PRCDATE,'yyyymmdd')>= '"+userParam[0]+"'");
			}
			
			// 종료일		
			if ( ! userParam[1].equals("%") )	{
				sWhereCondition1.append("\n and to_char(a.rm_PRCDATE,'yyyymmdd')<= '"+userParam[1]+"'");
			}
								
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 프로젝트 별 변경 현황
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_08(String [] userParam)	{
		// Reads a start day and an end day, as getCF_RIMS_07 does, but filters on rm_acptdate
		// without a table alias instead of the processing date.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_08"; 
			
			// 시작일
			if ( !userParam[0].equals("%") )	{
				// Formats the accepted date as yyyymmdd text for comparison, so the bounds need
				// the same eight-digit form.
				sWhereCondition1.append("\n and to_char(rm_acptdate,'yyyymmdd')>= '"+userParam[0]+"'");
			}
			
			// 종료일		
			if ( ! userParam[1].equals("%") )	{
				sWhereCondition1.append("\n and to_char(rm_acptdate,'yyyymmdd')<= '"+userParam[1]+"'");
			}
								
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 프로젝트 별 변경 현황
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_09(String [] userParam)	{
		// Builds the same two-bound filter as getCF_RIMS_08, but on alias a, so its template must
		// name the table a.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_09"; 
			
			// 시작일
			if ( !userParam[0].equals("%") )	{
				// Both bounds are inclusive, and a "%" bound leaves that end of the range open.
				sWhereCondition1.append("\n and to_char(a.rm_acptdate,'yyyymmdd')>= '"+userParam[0]+"'");
			}
			
			// 종료일		
			if ( ! userParam[1].equals("%") )	{
				sWhereCondition1.append("\n and to_char(a.rm_acptdate,'yyyymmdd')<= '"+userParam[1]+"'");
			}
								
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 구분별 변경현황 조회
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_10(String [] userParam)	{
		// Reads a category value at index 0, then start and end days at indexes 1 and 2. The
		// category is on alias m and the dates on alias l.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_10"; 
			
			
			// 구분
			if ( ! userParam[0].equals("%") )	{
				// Matches m.rm_qrycd exactly. "%" skips the test; it is never used as a wildcard
				// here.
				sWhereCondition1.append("\n and m.rm_qrycd = '"+userParam[0]+"'");
			}
			
			// 시작일
			if ( !userParam[1].equals("%") )	{
				// Filters on l.rm_acptdate rendered as yyyymmdd, so the two bounds need the same
				// eight-digit form to order correctly.
				sWhereCondition1.append("\n and to_char(l.rm_acptdate,'yyyymmdd')>= '"+userParam[1]+"'");
			}
			
			// 종료일		
			if ( ! userParam[2].equals("%") )	{
				sWhereCondition1.append("\n and to_char(l.rm_acptdate,'yyyymmdd')<= '"+userParam[2]+"'");
			}
								
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 시스템별 변경현황 조회
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_11(String [] userParam)	{
		// Builds the same category and date filters as getCF_RIMS_10, with the same m and l
		// aliases, run against the cf_rims_11 template.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_11"; 
			
			
			// 구분
			if ( ! userParam[0].equals("%") )	{
				// Index 0 matches m.rm_qrycd exactly unless it is "%".
				sWhereCondition1.append("\n and m.rm_qrycd = '"+userParam[0]+"'");
			}
			
			// 시작일
			if ( !userParam[1].equals("%") )	{
				sWhereCondition1.append("\n and to_char(l.rm_acptdate,'yyyymmdd')>= '"+userParam[1]+"'");
			}
			
			// 종료일		
			if ( ! userParam[2].equals("%") )	{
				sWhereCondition1.append("\n and to_char(l.rm_acptdate,'yyyymmdd')<= '"+userParam[2]+"'");
			}
								
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 표준자산변경현황 조회
	 * @param userParam
	 * @return
	 */
	public Document getCF_RIMS_12(String [] userParam)	{
		// Reads only a start day and an end day and filters l.rm_acptdate, so its template must
		// alias the table as l.
		userParam = escapeSqlStrings( userParam );
				
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
						
			StringBuffer sWhereCondition1 = new StringBuffer();
			
			String query = "com.ellenix.site.report.cr.count.cf_rims_12"; 
			
			
			// 시작일
			if ( !userParam[0].equals("%") )	{
				// Both bounds are inclusive and compared as yyyymmdd text. Either bound can be "%"
				// to leave that end open.
				sWhereCondition1.append("\n and to_char(l.rm_acptdate,'yyyymmdd')>= '"+userParam[0]+"'");
			}
			
			// 종료일		
			if ( ! userParam[1].equals("%") )	{
				sWhereCondition1.append("\n and to_char(l.rm_acptdate,'yyyymmdd')<= '"+userParam[1]+"'");
			}
								
			HashMap parameters = new HashMap();
			parameters.put("WHERE1", sWhereCondition1.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * 일자별 자원변경현황
	 * @param userParam
	 * @return
	 */
	public Document getCF_DAILY_RESOURCE_CHANGE(String [] userParam)	{
		// Unlike the other reports, this one puts its condition under the placeholder WHERE and
		// compares numbers instead of text. A bound is skipped when it is "%" or when
		// StringHelper.isNull reports it.
		userParam = escapeSqlStrings( userParam );
		
		Element rootElement = new Element("ROOT");
		Document returnDoc  = new Document( rootElement );
		Element infoElement = new Element("result_info");  
		
		rootElement.addContent ( infoElement );	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		QueryHelper qHelper = null;
		
		try
		{
			qHelper = new QueryHelper();
			
			String query = "com.ellenix.site.report.cr.count.cf_daily_resource_change";			
			
			// Indexes 0 and 1 are read as the start and end values before any check. A one-element
			// array fails here inside the try, and the caught exception leaves an empty report.
			String startDt = userParam[0];    			
			String endDt = userParam[1];				
					
			StringBuffer sbWhere = new StringBuffer();
					
			// The start value D is padded to D000000 and converted with TO_NUMBER, so the
			// comparison with k.end_dt is numeric. For example, "1" becomes 1000000.
			if ( !"%".equals(startDt) && !StringHelper.isNull(startDt) )	
			{        
				sbWhere.append("\n and k.end_dt >=TO_NUMBER('");
				sbWhere.append(startDt);
				sbWhere.append("000000')");
			}		
			if(!"%".equals(endDt) && !StringHelper.isNull(endDt) )	
			{
				// The end value gets 240000 appended, so an end value D gives the inclusive
				// numeric bound D240000. Together with the start padding, a single value D used
				// for both bounds covers D000000 through D240000.
				sbWhere.append("\n  and k.end_dt <=TO_NUMBER('");
				sbWhere.append(endDt);				
				sbWhere.append("240000')");
			}			
			HashMap parameters = new HashMap();
			// The key is WHERE, not WHERE1, so this template must use a differently named
			// placeholder from the other reports.
			parameters.put("WHERE", sbWhere.toString());
			
			rset = qHelper.executeQuery( QueryService.getInstance().getSQL(query,parameters) );
			fetchData( rset, rootElement, infoElement );			
			
		}	catch ( Exception e )	{
			
			e.printStackTrace();
			logger.println(1,e.toString());
			
		}	finally	{
			
			if ( rset != null )	{
				   try
				   {
				      rset.close();
				   }
				   catch (SQLException e)
				   {
				   		e.printStackTrace();
				   		logger.println(1,e.toString());
				   }
				 }
			if ( pstmt != null )	{
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	            		e.printStackTrace();
  				   		logger.println(1,e.toString());
	            }
			}
			if ( qHelper != null )	{
		      try
		      {
		         qHelper.close();
		      }
		      catch (SQLException e)
		      {
		      	e.printStackTrace();
			   		logger.println(1,e.toString());
		      }
		    }			
		}
		
		return returnDoc;
	}
	
	/**
	 * Returns the value with each single quote doubled and every other character copied unchanged.
	 * For example, O'K becomes O''K, so inside a quoted SQL literal the quote reads as a
	 * character. A null value stays null.
	 */
	private static String escapeSqlString( String value )	{
		if ( value == null )	{
			return null;
		}
		StringBuffer sb = new StringBuffer( value.length() );
		for ( int i = 0 ; i < value.length() ; i++ )	{
			char c = value.charAt( i );
			// Only the single-quote character is changed. Backslashes, percent signs and
			// underscores pass through as they are.
			if ( c == '\'' )	{
				sb.append( "''" );
			}	else	{
				sb.append( c );
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds a new array of the same length holding the escaped entries, so the report methods can
	 * modify their copy without touching the caller's array. A null array returns null, and null
	 * entries stay null.
	 */
	private static String[] escapeSqlStrings( String [] values )	{
		if ( values == null )	{
			return null;
		}
		// An empty input array gives an empty result, and the report methods then fail at their
		// first index inside the try.
		String[] result = new String[values.length];
		for ( int i = 0 ; i < values.length ; i++ )	{
			result[i] = escapeSqlString( values[i] );
		}
		return result;
	}
	
	/**
	 * Fetch Data from RecordSet
	 */
	public void fetchData( ResultSet rset, Element rootElement, Element infoElement ) throws Exception 
	{
		// Must be called while the result set is open and positioned before the first row. Each
		// report method calls it right after executing its query and closes the result set
		// afterwards.
		ResultSetMetaData rsmd = rset.getMetaData();    	        
		int columnCnt = rsmd.getColumnCount(); 
		
		String key[] = new String[columnCnt];
		String value[] = new String[columnCnt];
				
		for (int j=0 ; j<columnCnt ; j++)	{
			// Column names are lower-cased for the header. The same names are upper-cased again
			// for the lookups below. For example, a column EMP_ID appears as col1="emp_id", and
			// each row reads it back through getString("EMP_ID").
			key[j] = rsmd.getColumnName(j+1).toLowerCase();	
			// 결과정보입력 (control 즉 header 역활)
			infoElement.setAttribute("col"+(j+1),key[j]);	
		}	
		
		// Each row becomes one result element. Rows are added in the order the query returns them,
		// so any sorting has to come from the template.
		while ( rset.next() )	{
			Element element = new Element("result");
			
			for (int j=0 ; j<columnCnt ; j++)	{						
				// Values are read by column name, not by position. If two columns share a name,
				// JDBC returns the first match for both, so such queries need distinct aliases.
				value[j] = rset.getString( key[j].toUpperCase() );						
				// Nulls become empty strings and other values are trimmed. A stored null and a
				// blank string therefore both end up as "".
				value[j] = (value[j]!=null)?value[j].trim():"";
				
				element.setAttribute("col"+(j+1),value[j]); 
			}
			// The result elements are added after the result_info element that was placed under
			// ROOT before the query ran, so the header stays the first child.
			rootElement.addContent( element );		
		}
	}
}
