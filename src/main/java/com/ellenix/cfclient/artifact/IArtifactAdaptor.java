package com.ellenix.cfclient.artifact;

import java.util.HashMap;

import jspeed.base.dao.CommonDAO;

/**
 * Artifact Interface
 * 
 **/
public interface IArtifactAdaptor {
	public void setModType(String modType) throws Exception;
	
	public String getModType() throws Exception;
	
	public void setServerCopy(String serverCopy) throws Exception;
	
	public String getServerCopy() throws Exception;
	
	/**  
     * check out operation
     * @param   dao      Database Access Object
     * @param   vOId     hashmap
     * @return  
     */
	public HashMap checkOut(CommonDAO dao, HashMap vOId) throws Exception;

	/**
	 * check in operation
	 * @param dao Database Access Object
	 * @param vOId hashmap
	 * @return
	 */
	public HashMap checkIn(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**
	 * add operation
	 * @param dao Database Access Object
	 * @param vOId hashmap
	 * @return
	 */
	public HashMap add(CommonDAO dao, HashMap vOId) throws Exception;	
	
	/**
	 * import operation
	 * @param dao Database Access Object
	 * @param vOId hashmap
	 * @return
	 */
	public int imports(CommonDAO dao, HashMap vOId) throws Exception;		
	
	/**
	 * isLock operation
	 * @param dao Database Access Object
	 * @param vOId hashmap
	 * @return
	 */
	public HashMap isLock(CommonDAO dao, HashMap vOId) throws Exception;	
	
	/**
	 * lock operation
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public int lock(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**
	 * unlock operation
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public int unlock(CommonDAO dao, HashMap vOId) throws Exception;

	/**
	 * branch operation
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public int branch(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**
	 * merge operation
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public HashMap merge(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**
	 * findLastVersion operation
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public HashMap findLastVersion(CommonDAO dao, HashMap vOId) throws Exception;
	
	public HashMap findVersions(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**
	 * findCheckOutVersion operation
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public HashMap findCheckOutVersion(CommonDAO dao, HashMap vOId) throws Exception;	
	
	/**
	 * findBranchCheckOutVersion operation
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public HashMap findBranchCheckOutVersion(CommonDAO dao, HashMap vOId) throws Exception;
	
	public HashMap findBranchCheckOutVersion2(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**
	 * findVersion operation
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public HashMap findVersion(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**
	 * resolve operation
	 * @param dao
	 * @param vOId
	 * @throws Exception
	 */
	public void resolve(CommonDAO dao, HashMap vOId) throws Exception;	
	
	/**
	 * annotation operation
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public HashMap annotation(CommonDAO dao, HashMap vOId) throws Exception;

	/**
	 * check out operation for branch
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public HashMap checkOutBranch(CommonDAO dao, HashMap vOId) throws Exception;	
	
	/**  
     * isLockBranch check operation(branch)
     * @param   dao      Database Access Object
     * @param   vOId     hashmap
     * @return  
     */
	public HashMap isLockBranch(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**
	 * check in operation for branch
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public HashMap checkInBranch(CommonDAO dao, HashMap vOId) throws Exception;

	/**
	 * check in operation for branch by baseline
	 * @param dao
	 * @param vOId
	 * @return
	 * @throws Exception
	 */
	public HashMap checkInBranchByBaseline(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**  
     * findLastVersion check operation(branch)
     * @param   dao, vOId
     * @return  
     */
	public HashMap findLastBranchVersion(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**  
     * findVersions check operation(branch)
     * @param   dao, vOId
     * @return  
     */
	public HashMap findBranchVersions(CommonDAO dao, HashMap vOId) throws Exception;
	
	/**  
     * findVersion check operation(branch)
     * @param   dao, vOId
     * @return  
     */
	public HashMap findBranchVersion(CommonDAO dao, HashMap vOId) throws Exception;
	
}
