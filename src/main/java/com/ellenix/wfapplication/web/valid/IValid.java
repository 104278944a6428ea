package com.ellenix.wfapplication.web.valid;

/**
 * Each check returns null when it passes, or the message to show when it fails.
 */
public interface IValid {
    
    /**
     * 배포 요청시 유효성 검사
     * - 1. 기 배포 완료상태인 경우 상위버전이 있는지 검사.
     * 
     * @param deployId
     * @param sysType
     * @param languageType
     * @param resIds
     * @return 
     * @throws Exception
     */
    public String deployValid( String deployId, String sysType, String languageType, String[]  resIds ) throws Exception;
    
    
    /**
     * 소스품질 등급 유효성
     * - 1. 소스품질 등급이 낮은 경우
     * @param instId
     * @param writer
     * @param languageType
     * @return 
     * @throws Exception
     */
    public String sourceQualityValid( String instId, String writer, String languageType ) throws Exception;
    
    /**
     * Runs the checks required before development is done, in order, and returns the first
     * failure.
     */
    public String isAllCompleteForDevDone(String instId, String userId, String languageType) throws Exception;
    
    public String artifactNameValid(String instId, String writer, String langType, String[] bizId, String[] artifactType, String[] fileName) throws Exception;
    
    public String fileExtentionCheckValid(String[] fileName) throws Exception;
}
