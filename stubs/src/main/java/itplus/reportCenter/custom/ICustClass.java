/* Plain stand-in for the report server's plug-in interface (itplus.reportCenter.custom.ICustClass): a custom class that gives the data of a report template's sheet as an XML document. */
package itplus.reportCenter.custom;

import org.jdom.Document;

public interface ICustClass {
	public Document getCustResult(String templateID, String sheetID, String[] params);
}
