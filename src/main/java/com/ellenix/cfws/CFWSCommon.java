package com.ellenix.cfws;

import java.io.Serializable;

public class CFWSCommon implements Serializable 
{
	private String userid;
	private String source;
	private String errMsg;
	private String errCode;
	
	/**
	 * 생성자 
	 */
	public CFWSCommon()
	{
	}

	public CFWSCommon(String userid, String source, String errMsg, String errCode)
	{
		this.userid = userid;
		this.source = source;
		this.errMsg = errMsg;
		this.errCode = errCode;
	}
	
	/**
	 * Method Name	: setUsrid
	 * Description	: 사용자ID Setter
	 * @param	userid
	 */
	public void setUsrid(String userid) 
	{
		this.userid = userid;
	}

	/**
	 * Method Name	: getUsrid
	 * Description	: 사용자ID Getter
	 * @return	String
	 */
	public String getUsrid() 
	{
		return this.userid;
	}

	/**
	 * Method Name	: setSource
	 * Description	: Service 명 지정(System)
	 * @param	source
	 */
	public void setSource(String source) 
	{
		this.source = source;
	}

	/**
	 * Method Name	: getSource
	 * Description	: Service 명 Getter
	 * @return	String
	 */
	public String getSource() 
	{
		return this.source;
	}
        
	/**
	 * Method Name	: setErrMsg
	 * Description	: Exception Message  Setter
	 * @param	errMsg
	 */
	public void setErrMsg(String errMsg) 
	{
		this.errMsg = errMsg;
	}

	/**
	 * Method Name	: getErrMsg
	 * Description	: Exception Message  Getter
	 * @return	String
	 */
	public String getErrMsg() 
	{
		return this.errMsg;
	}
	
	/**
	 * Method Name	: setErrCode
	 * Description	: Exception Code (업무적)
	 * @param	errCode
	 */
	public void setErrCode(String errCode) 
	{
            this.errCode = errCode;
	}

	/**
	 * Method Name	: getErrCode
	 * Description	: Exception Code  Getter
	 * @return	String
	 */
	public String getErrCode() 
	{
            return this.errCode;
	}
        
}
