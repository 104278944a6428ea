package com.ellenix.cfclient.actions.checkoutin;

/**
 * CheckOut・CheckInに関するActionクラス
 *
 */
public class CheckOutInAction extends com.ellenix.cf.actions.resources.CheckOutInAction{


}
