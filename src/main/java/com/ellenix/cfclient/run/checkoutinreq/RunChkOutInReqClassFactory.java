/*
 * Builds the five request runners. Each runner class is chosen by looking up a class name in code
 * group CLASS_CHKREQ_RUN under a per-action code, so a subclass can be configured without changing
 * callers. When the lookup returns null, the built-in class is used. The chosen class is loaded by
 * reflection, created through its public no-argument constructor and cast to the built-in type. A
 * configured class must therefore extend that type, or the cast fails with ClassCastException.
 */
package com.ellenix.cfclient.run.checkoutinreq;

import jspeed.admin.code.CodeService;

public class RunChkOutInReqClassFactory {

    /**
     * The single instance is created eagerly when the class initializes; it holds no state, so
     * sharing it across threads needs no locking.
     */
    private static RunChkOutInReqClassFactory instance = new RunChkOutInReqClassFactory();

    public static RunChkOutInReqClassFactory getInstance() {
        return instance;
    }

    public CheckOutReqRun getCheckOutReqRun() throws Exception {
        String className = CodeService.getInstance().getCodeName("CLASS_CHKREQ_RUN", "RUN_CHECKOUT_REQ");
        // Only a null lookup falls back to the default; any other returned name is passed to
        // Class.forName unchanged.
        if (className == null) {
            className = CheckOutReqRun.class.getName();
        }
        // A new runner is built on every call, so callers never share one. Load, instantiation and
        // cast failures propagate to the caller.
        CheckOutReqRun run = (CheckOutReqRun) Class.forName(className).newInstance();
        return run;
    }

    public CheckOutInApproveRun getCheckOutInApproveRun() throws Exception {
        String className = CodeService.getInstance().getCodeName("CLASS_CHKREQ_RUN", "RUN_CHECKOUTIN_APPROVE");
        // The same fallback rule applies here, with code RUN_CHECKOUTIN_APPROVE.
        if (className == null) {
            className = CheckOutInApproveRun.class.getName();
        }
        CheckOutInApproveRun run = (CheckOutInApproveRun) Class.forName(className).newInstance();
        return run;
    }

    public CheckInReqRun getCheckInReqRun() throws Exception {
        String className = CodeService.getInstance().getCodeName("CLASS_CHKREQ_RUN", "RUN_CHECKIN_REQ");
        // The same fallback rule applies here, with code RUN_CHECKIN_REQ.
        if (className == null) {
            className = CheckInReqRun.class.getName();
        }
        CheckInReqRun run = (CheckInReqRun) Class.forName(className).newInstance();
        return run;

    }

    public CheckOutInReqCancelRun getCheckOutInReqCancelRun() throws Exception {
        String className = CodeService.getInstance().getCodeName("CLASS_CHKREQ_RUN", "RUN_CHECKOUTIN_REQ_CANCEL");
        // The same fallback rule applies here, with code RUN_CHECKOUTIN_REQ_CANCEL.
        if (className == null) {
            className = CheckOutInReqCancelRun.class.getName();
        }
        CheckOutInReqCancelRun run = (CheckOutInReqCancelRun) Class.forName(className).newInstance();
        return run;

    }
    
    public CheckOutInReqRejectRun getCheckOutInReqRejectRun() throws Exception {
        String className = CodeService.getInstance().getCodeName("CLASS_CHKREQ_RUN", "RUN_CHECKOUTIN_REQ_REJECT");
        // The same fallback rule applies here, with code RUN_CHECKOUTIN_REQ_REJECT.
        if (className == null) {
            className = CheckOutInReqRejectRun.class.getName();
        }
        CheckOutInReqRejectRun run = (CheckOutInReqRejectRun) Class.forName(className).newInstance();
        return run;

    }

}
