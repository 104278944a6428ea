/*
 * Supplies report content to the report engine through ICustClass. getCustResult picks a
 * ContentDBHelper query by templateID and, for CF_REQUEST_DEP, CF_FP_TOTAL and CF_RIMS_05, also by
 * sheetID. It passes params through unchanged. Before returning, it appends an XML comment naming
 * the template and sheet.
 */
package com.ellenix.cfclient.report;

import itplus.reportCenter.custom.ICustClass;

import org.jdom.Comment;
import org.jdom.Document;

public class CFDynamicReport implements ICustClass {
	public Document getCustResult(String templateID, String sheetID,
			String[] params) {

		Document contentDoc = null;
		// A new helper is created on every call, so no state is kept between report requests.
		ContentDBHelper content = new ContentDBHelper();

		// Only the three multi-sheet templates read sheetID; every other template ignores it, so
		// any sheet value returns the same document.
		if ("CF_REQUEST_DEP".equals(templateID)) {
			if ("1".equals(sheetID)) {
				contentDoc = content.getRequestDepByRequestDepId(params);
			} else if ("2".equals(sheetID)) {
				contentDoc = content.getRequestDepByBranchInfoCd(params);

			}
		} else if ("CF_REQUEST_TOTAL".equals(templateID)) {
			contentDoc = content.getRequestTotal(params);
		} else if ("CF_REQUEST_BIZ".equals(templateID)) {
			contentDoc = content.getRequestBiz(params);
		} else if ("CF_REQUEST_DELAY".equals(templateID)) {
			contentDoc = content.getRequestDelay(params);
		}
		else if ("CF_PROGRAM_CHANGE_STATIC".equals(templateID)) {
			contentDoc = content.getProgramChangeStatic(params);
		}
		
		else if ("CF_FP_TOTAL".equals(templateID)) {
			if ("1".equals(sheetID)) {
				contentDoc = content.getFPData(params);
			} else if ("2".equals(sheetID)) {
				contentDoc = content.getFPTran(params);
			} else if ("3".equals(sheetID)) {
				contentDoc = content.getFPoint(params);
			}
			
		}  
		else if ("CF_RIMS_01".equals(templateID)) {
			contentDoc = content.getCF_RIMS_01(params);
        } 
        else if ("CF_RIMS_02".equals(templateID)) {
	        contentDoc = content.getCF_RIMS_02(params);
        }
        else if ("CF_RIMS_03".equals(templateID)) {
	        contentDoc = content.getCF_RIMS_03(params);
        }
        else if ("CF_RIMS_04".equals(templateID)) {
	        contentDoc = content.getCF_RIMS_04(params);
        }
        else if ("CF_RIMS_05".equals(templateID)) {
	        if ("1".equals(sheetID)) {
                contentDoc = content.getCF_RIMS_05(params);
            } else if ("2".equals(sheetID)) {
                contentDoc = content.getCF_RIMS_05_01(params);
            } else if ("3".equals(sheetID)) {
                contentDoc = content.getCF_RIMS_05_02(params);
            }            
        }        
        else if ("CF_RIMS_06".equals(templateID)) {
	        contentDoc = content.getCF_RIMS_06(params);
        }  
        else if ("CF_RIMS_07".equals(templateID)) {
	        contentDoc = content.getCF_RIMS_07(params);
        }  
        else if ("CF_RIMS_08".equals(templateID)) {
	        contentDoc = content.getCF_RIMS_08(params);
        }        
        else if ("CF_RIMS_09".equals(templateID)) {
	        contentDoc = content.getCF_RIMS_09(params);
        }  
        else if ("CF_RIMS_10".equals(templateID)) {
	        contentDoc = content.getCF_RIMS_10(params);
        }        
        else if ("CF_RIMS_11".equals(templateID)) {
	        contentDoc = content.getCF_RIMS_11(params);
        }
        else if ("CF_RIMS_12".equals(templateID)) {
	        contentDoc = content.getCF_RIMS_12(params);
        }
        else if ("CF_DAILY_RESOURCE_CHANGE".equals(templateID)) {
	        contentDoc = content.getCF_DAILY_RESOURCE_CHANGE(params);
        }        
		// For template CF_FP_TOTAL and sheet 3, getFPoint builds the document, and the appended
		// comment is "template_id=CF_FP_TOTAL:sheet_id=3". contentDoc stays null when no branch
		// matches, so callers must pass a known template and sheet pair.
		contentDoc.addContent(new Comment("template_id=" + templateID
				+ ":sheet_id=" + sheetID));

		return contentDoc;
	}
}
