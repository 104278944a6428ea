/* Stand-in for the missing framework class com.ellenix.cf.util.WFHelper: workflow definition lookups through the workflow engine, written from its callers. */
package com.ellenix.cf.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.ProcessInstService;

public class WFHelper {

	/** The activities (WfactModel) of a process version in their approval order (ACT order, then id). */
	public static List findActByOrder(int procId, int procVerId) throws Exception {
		WfactModel[] acts = ProcessInstService.getInstance().getProcActList(procId, procVerId);
		ArrayList list = new ArrayList();
		if (acts == null) return list;
		list.addAll(Arrays.asList(acts));
		java.util.Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				WfactModel a = (WfactModel) o1;
				WfactModel b = (WfactModel) o2;
				if (a.getActorder() != b.getActorder()) return a.getActorder() < b.getActorder() ? -1 : 1;
				if (a.getActid() == null || b.getActid() == null) return 0;
				return a.getActid().compareTo(b.getActid());
			}
		});
		return list;
	}
}
