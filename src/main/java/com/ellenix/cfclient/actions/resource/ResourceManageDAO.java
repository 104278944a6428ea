package com.ellenix.cfclient.actions.resource;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

/**
 * Only findObjs and update run queries. insert, delete and findObj return fixed values without
 * touching the database.
 */
public class ResourceManageDAO extends AbstractCFCommonDAO{
    public static final String FIND_OBJS_KEY = "cf.resource.ResourceManageDAO.findObjs";
    public static final String INSERT_KEY = "";
    public static final String UPDATE_KEY = "cf.resource.ResourceManageDAO.update";
    /**
     * <pre>
     * DBAssistant가 지정되지 않는다. 게터로만
     * 가져오도록 함.
     * </pre>
     */
    public ResourceManageDAO()  throws Exception{
        super();
    }

    /**
     * <pre>
     * DBAssistant를 지정한다.
     * </pre>
     * @param dba
     */
    public ResourceManageDAO(DBAssistant dba)  throws Exception{
        super(dba);
    }
    
    /**
     * 특정 조건에 맞는 리소스관리 목록 정보 리스트를 리턴한다
     * @param inHash
     * @return resultSet(ResourceManageVO)
     * @throws Exception
     */
    public CacheResultSet findObjs(HashMap inHash) throws Exception{
        // The query is resolved by key, and inHash supplies its bind parameters.
        String queryKey = FIND_OBJS_KEY;
        return this.executeQuery(queryKey,inHash);
    }
    
    /**
     * 등록은 지원하지 않는다. 항상 0을 반환한다.
     * @param inHash
     * @return count
     * @exception Exception
     */
    public int insert(HashMap inHash) throws Exception{
        return 0;
    }
    
    /**
     * 리소스관리 인스턴스를 변경한다.
     * @param inHash
     * @return count
     * @exception Exception
     */
    public int update(HashMap inHash) throws Exception{
        String queryKey = UPDATE_KEY;
        // Returns the number of rows changed by the update query.
        return this.executeUpdate(queryKey,inHash);
    }
    
    /**
     * 삭제는 지원하지 않는다. 항상 0을 반환한다.
     */
    public int delete(HashMap inHash) throws Exception{
        return 0;
    }
    
    /**
     * 단건 조회는 지원하지 않는다. 항상 null을 반환한다.
     */
    public CacheResultSet findObj(HashMap inHash) throws Exception{
        return null;
    }
}
