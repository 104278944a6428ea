/*
 * Contract for one notification channel, called with the sender, the receivers and the template
 * parameters.
 */
package com.ellenix.wfapplication.notify;

import java.util.ArrayList;
import java.util.HashMap;

public interface INotify {
	
	public void sendMsg(  NotifyUserInfo sender, ArrayList nextParticipants  , HashMap param );
	
}
