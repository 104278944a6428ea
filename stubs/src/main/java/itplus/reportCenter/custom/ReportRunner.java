/*
 * Plain stand-in for the report server's call of a custom class (itplus.reportCenter.custom): loads the class by
 * name, asks it for a template's sheet with the given parameters and prints the XML document it returns.
 * Usage: ReportRunner <custom class> <template id> <sheet id> [parameter ...]
 */
package itplus.reportCenter.custom;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ReportRunner {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: ReportRunner <custom class> <template id> <sheet id> [parameter ...]");
			System.exit(2);
		}
		String[] params = new String[args.length - 3];
		System.arraycopy(args, 3, params, 0, params.length);
		ICustClass custom = (ICustClass) Class.forName(args[0]).newInstance();
		Document doc = custom.getCustResult(args[1], args[2], params);
		XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
		out.output(doc, System.out);
		System.out.flush();
	}
}
