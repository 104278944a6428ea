package com.ellenix.cfws;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Web Service 시작시 오버라이드 되는 메소드로 정의
 */
public interface ICF_WS_Service extends Remote  {
    public CF_WS_Resp CF_WS_Main(CF_WS_Requ param) throws RemoteException;
}
