/*
 * Serves a resource-repository screen and a deployment flow: it builds folder listings and tree
 * nodes from DAO result sets, packages repository files for download, and copies files from a
 * remote server into the local repository. Download requests go through repoFilesMakeZipReturnMap
 * or repoDirMakeZipReturnMap. Each collects maps with FILE_DIR, FILE_NAME, FULL_DIR and FILE_MODEL
 * and hands them to archiveResource, which writes each model's bytes as one zip entry. Import
 * requests list remote directories through FileTransfer, keep files whose extension matches, and
 * pass them to sendCFRepository, which writes them and their history inside one DAO transaction.
 * Results reach callers as HashMaps keyed MESSAGE or FILE_FULL_NAME, or as rethrown exceptions.
 */
package com.ellenix.cfclient.deploy;

import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.rt.file.FileModel;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.rt.resources.ResourceFinder;
import com.ellenix.cf.rt.resources.run.ResourceRunner;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.ICFConstants;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.web.services.BizService;
import com.ellenix.cf.web.services.ResourceService;
import com.ellenix.cfclient.deploy.dao.RemoteFileDAO;
import com.ellenix.express.server.helper.DBHelper;
import com.ellenix.express.server.helper.MessageHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Remote Server Export Manager
 */
public class RemoteFileManager {

	/**
     * Log prefix
     */
    private static String loggerPreFix = "<RemoteFileManager> ";
    
    /**
     * Logger
     */
    private Logger deployLogger = LogService.getInstance().getLogger("cf.deploy.log");
    
    public Logger getLogger() {
		return deployLogger;
	}

    /**
     * Level values passed to Logger.println; apart from the literal 1 used on error paths, every
     * log call in this class passes one of these two.
     */
    static final int logLevel_debug = 128;
    static final int logLevel_info = 4;

    /**
     * collection 질의
     * @param inHash
     *            INPUT HashMap
     * @return List
     * @throws Exception
     */
    public List findFoldersExplorerByBizId(HashMap inHash) throws Exception {
        // Stays null when the DAO returns no result set, so callers must handle a null list as
        // well as an empty one.
        List list = null;
        try {
            CacheResultSet rs = new RemoteFileDAO() .findFoldersExplorerByBizId(inHash);
            if (rs != null) {
            	HashMap map = null ;
            	list = new ArrayList();
            	String[] split_path = null;
            	String res_path = null;
	            while (rs.next()) {
	            	map = new HashMap();
	            	// A RES_PATH of length 0 or 1, such as "/", is treated as the collection root
	            	// and is labelled with COLLECT_NAME below.
	            	res_path = rs.getString("RES_PATH").trim();
	            	// 폴더트리 구조의 이름 표시: 경로의 마지막 폴더명, 루트는 컬렉션명
	            	if (res_path.length()>1) {
	            		// Example: "/src/main" splits into "", "src" and "main", so RES_NAME
	            		// becomes "main"; "/src/" gives "src" because String.split drops trailing
	            		// empty strings.
	            		split_path = res_path.split("/");
		            	map.put("RES_NAME", split_path[split_path.length-1]);
	            	} else {
		            	map.put("RES_NAME", rs.getString("COLLECT_NAME"));
	            	}
	            	map.put("RES_PATH", res_path);
	            	map.put("COLLECT_ID", rs.getString("COLLECT_ID"));
	            	map.put("COLLECT_NAME", rs.getString("COLLECT_NAME"));
	                list.add(map);
	            }
	            return list;
            }
            return list;
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * 해당 디렉토리에 포함된 모든 리소스 리스팅
     * @param inHash
     *            INPUT HashMap 
     * @return List
     * @throws Exception
     */
    public List findChildFilesByDir(HashMap inHash) throws Exception {
        List list = new ArrayList();
        try {
        	list = new ResourceFinder().findChildFilesByDir(inHash);
            // The null check in the loop condition lets a null result from ResourceFinder pass
            // through unchanged, so this method can return null.
            for(int k = 0; list!=null && k < list.size(); k++) {
            	HashMap map = (HashMap)list.get(k);
    			// Each row is changed in place: PathHelper derives DevLastestFilePath from the row
    			// map itself, CAN_DOWNLOAD is forced to N, and RES_ID copies SRC_ID so callers can
    			// address the row by either key.
    			map.put("DevLastestFilePath", PathHelper.getDevLastestFilePath(map));
        		map.put("CAN_DOWNLOAD", "N");
        		map.put("RES_ID", map.get("SRC_ID"));
        		list.set(k, map);
            }
        } catch (Exception e) {
            throw e;
        }
        return list;
    }
    
    /**
     * 리소스 명으로 검색
     * @param inHash
     *            INPUT HashMap
     * @return List
     * @throws Exception
     */
    public List findChildFileSearchByDir(HashMap inHash) throws Exception {
        List list = new ArrayList();
        try {
        	// Same decoration as findChildFilesByDir, except that the rows come from a name search
        	// and no RES_ID copy is made.
        	list = new ResourceFinder().findChildFilesByName(inHash);
            for(int k = 0; list!=null && k < list.size(); k++) {
            	HashMap map = (HashMap)list.get(k);
    			map.put("DevLastestFilePath", PathHelper.getDevLastestFilePath(map));
        		map.put("CAN_DOWNLOAD", "N");
        		list.set(k, map);
            }
        } catch (Exception e) {
            throw e;
        }
        return list;
    }

    /**
     * 원격 디렉토리 목록 조회 후 연결 종료
     * @param inHash
     * @return HashMap
     * @throws Exception
     */
    public HashMap execute(HashMap inHash) throws Exception {
        HashMap outputHash = new HashMap();
        String remoteDir = null;
        try {
        	// The listing is only iterated and the returned map is empty; the finally block closes
        	// every connector opened for inHash, even when getDirectorys throws.
        	List fileList = FileTransfer.getInstance().getDirectorys(inHash);
            Iterator itDir = fileList.iterator();
            while(itDir.hasNext()) {
            	remoteDir = (String)itDir.next();
            }
		} catch (Exception e) {
	        throw e;
		} finally {
			ConnectorFactory.getInstance().allConnectorClose(inHash);
		}
        return outputHash;
    }

	/**
	 * 리소스 아카이브명 호출 (collection_name)
	 * @param collectId (collect_id)
	 * @return String
	 * @throws Exception
	 */
    public String getCollectName(HashMap collectId) throws Exception {
    	String rtnMap = null;
		try {
			CacheResultSet rs = new RemoteFileDAO() .getCollectName(collectId);
			// Only the first row is read; null is returned when the query finds no collection.
			if(rs.next()) {
				rtnMap = rs.getString("COLLECT_NAME");
			}
		} catch (Exception e) {
			throw e;
		}
		return rtnMap;
	}

	/**
	 * 중복 resource 제거
	 * @param inHash
	 * @param nameList
	 * @return List
	 * @throws Exception
	 */
    private List getDifferentCollectIdFiles(HashMap inHash, List nameList) throws Exception {
		List rtnList = null;
		getLogger().println(logLevel_info, loggerPreFix+" getDifferentCollectIdFiles start");
		try {
			int nameSize = nameList.size();
			List duplEraser = null;
			HashMap folderKeyMap = null;
			String path = PathHelper.findDevRepRoot()+"/";
			if(nameSize>0) {
				String key = null;
				duplEraser = new ArrayList();
				folderKeyMap = new HashMap();	
				for(int k=0;k<nameSize;k++) {
					HashMap map = (HashMap)nameList.get(k);
					// Rows are deduplicated on repository root plus COLLECT_ID plus RES_PATH; with
					// root "/repo", COLLECT_ID 7 and RES_PATH "/src/", the key is "/repo/7/src/".
					// That full path is also stored as COLLECT_PATH on the kept row.
					key = path+map.get("COLLECT_ID")+map.get("RES_PATH");
					if (!folderKeyMap.containsKey(key)) {
						map.put("COLLECT_PATH", key);
						duplEraser.add(map);
						folderKeyMap.put(key, key);
					}
				}
			}
			
			nameSize = duplEraser.size();
			if(nameSize>0) {
				rtnList = new ArrayList();
				for(int k=0;k<nameSize;k++) {
					HashMap map = (HashMap)duplEraser.get(k);
					// The first directory's file list replaces the empty list; later lists are
					// appended at the end, because inserting at index startSize is the same as
					// appending.
					if(rtnList.size()==0) {
						rtnList = FileManager.getFiles((String)map.get("COLLECT_PATH"), null);
					} else {
						int startSize = rtnList.size();
						rtnList.addAll(startSize, FileManager.getFiles((String)map.get("COLLECT_PATH"), null));
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		getLogger().println(logLevel_info, loggerPreFix+" getDifferentCollectIdFiles start");
		return rtnList;
	}

	/**
	 * 여러 개의 resource 압축. 각 컬렉션은 별도의 폴더로 표시됨.
	 * @param collectIdMixed COLLECT_ID 균일성 유무
	 * @param zipFileName 압축파일명
	 * @param nameList 압축처리할 리소스 리스트
	 * @return HashMap
	 * @throws Exception
	 */
	public HashMap repoFilesMakeZipReturnMap(boolean collectIdMixed, String zipFileName, List nameList) throws Exception {
		String path = PathHelper.findDevRepRoot()+"/";
		HashMap rtnMap = new HashMap();
		if (nameList!=null && nameList.size()>0) { 
			ArrayList sList = null;
			int size = 0;
			size = nameList.size();
			sList = new ArrayList();
			HashMap namemap = null;
			HashMap map = null;
			String namePath = null; 
			String nameFile = null; 
			for(int k=0; k<nameList.size(); k++) {
				namemap = (HashMap)nameList.get(k);
				// Only rows whose DOWNLOAD_YN is exactly "N" are skipped; rows with any other
				// value, or no value, are packaged.
				if ("N".equals(namemap.get("DOWNLOAD_YN"))) {
					continue;
				}
				map = new HashMap();
				// FILE_DIR becomes the directory part of the zip entry. In mixed mode the root is
				// stripped from the full path, so "/repo/7/src/" becomes "7/src/" and each
				// collection gets its own top folder. Otherwise RES_PATH alone, such as "/src/",
				// is used.
				if(collectIdMixed) {
					namePath = path+ namemap.get("COLLECT_ID") + namemap.get("RES_PATH");
					map.put("FILE_DIR", StringHelper.replaceStr(namePath, path, ""));
				} else {
					namePath = path+ namemap.get("COLLECT_ID") + namemap.get("RES_PATH");
					map.put("FILE_DIR", namemap.get("RES_PATH"));
				}
				nameFile = (String)namemap.get("RES_NAME");
				FileModel model = new FileModel();
				// The model's name is the absolute repository path, and its bytes come from the
				// view-source runner applied to the row.
				model.setFilename(namePath+nameFile);
				model.setFileSource(new ResourceRunner().getViewSourceRun().getSource(namemap));
				map.put("FILE_NAME", nameFile);
				map.put("FULL_DIR", namePath);
				map.put("FILE_MODEL", model);
				sList.add(map);
			}
			size = sList.size();
			getLogger().println(logLevel_info, loggerPreFix+" repoFilesMakeZipReturnMap download file size : "+ size);
			// Two or more files produce a zip path. Exactly one file is returned as a byte stream
			// under SRC, with its repository path in FILE_FULL_NAME and no archive. Zero files,
			// meaning every row was marked N, produce a localized message.
			if(size>1) {
				String achieve_file = archiveResource(zipFileName, sList);
				// A null archive path is reported to the caller as a localized message rather than
				// a file name.
				if(achieve_file == null) {
					rtnMap.put("MESSAGE", MessageHelper.getInstance().getMessage("B162", ICFConstants.LOCALE));
					return rtnMap;
				}
				rtnMap.put("FILE_FULL_NAME", achieve_file);
			} else if(size == 1) {
				map = (HashMap) sList.get(0);
	    		rtnMap.put("SRC", new ByteArrayInputStream(((FileModel)map.get("FILE_MODEL")).getFileSource()));
	    		rtnMap.put("FILE_FULL_NAME", map.get("FULL_DIR")+""+(String)map.get("FILE_NAME"));
			} else {
				rtnMap.put("MESSAGE", MessageHelper.getInstance().getMessage("B163", ICFConstants.LOCALE));
			}
		} else {
			// A null or empty input list is answered with a message instead of an exception.
			rtnMap.put("MESSAGE", MessageHelper.getInstance().getMessage("B161", ICFConstants.LOCALE));
		}
		return rtnMap;
    }

	/**
	 * 여러개의 resource를 압축 한다.
	 * @param inHash(여러개의 src_id)
	 * @return HashMap
	 * @throws Exception
	 */
    public HashMap repoFilesMakeZipReturnMap(HashMap inHash) throws Exception {
    	getLogger().println(logLevel_info, loggerPreFix+" repoFilesMakeZipReturnMap start");
    	HashMap rtnMap = new HashMap();
		try {
			getLogger().println(logLevel_info, loggerPreFix+" repoFilesMakeZipReturnMap collect path : "+ inHash.get("COLLECT_PATH"));
			List nameList = null;
			// The rows to package are looked up by the source ids carried in inHash; an empty
			// lookup ends with a message before any naming work.
			nameList = new RemoteFileDAO().findSrcListBySrcIds(inHash);
			if(nameList == null || nameList.size()<=0) {
				rtnMap.put("MESSAGE", MessageHelper.getInstance().getMessage("B163", ICFConstants.LOCALE));
				return rtnMap;
			}

			String archiveName = null;
			boolean isCollectIdMixied = false;
			// A non-empty SNAME switches to mixed-collection mode: the archive is named after the
			// business found for BIZ_ID, and entries are prefixed with their COLLECT_ID.
			if(inHash.get("SNAME")!=null && inHash.get("SNAME").toString().length()>0) {
				archiveName = BizService.getInstance().findBizName(inHash.get("BIZ_ID").toString());
				isCollectIdMixied = true;
			} else {
				// 경로의 마지막 폴더명, 없으면 컬렉션명을 압축파일명으로 사용
				String[] arr = ((String)inHash.get("RES_PATH")).split("/");
				if(arr.length>1) {
					archiveName = arr[arr.length-1];
				}
				if(archiveName==null || archiveName.length()==0) {
					archiveName = getCollectName(inHash);
				}
			}
			return repoFilesMakeZipReturnMap(isCollectIdMixied, archiveName, nameList);
		} catch (Exception e) {
			// The error is logged at level 1 and printed before being rethrown unchanged.
			getLogger().println(1, loggerPreFix+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * 단일 폴더에 대한 download
	 * @param inHash
	 * @return HashMap
	 * @throws Exception
	 */
	public HashMap repoDirMakeZipReturnMap(HashMap inHash) throws Exception {
		getLogger().println(logLevel_info, loggerPreFix+" repoDirMakeZipReturnMap start");
		HashMap rtnMap = new HashMap();
		try {
			getLogger().println(logLevel_info, loggerPreFix+" repoDirMakeZipReturnMap COLLECT_ID : "+ inHash.get("COLLECT_ID"));
			getLogger().println(logLevel_info, loggerPreFix+" repoDirMakeZipReturnMap BIZ_ID : "+ inHash.get("BIZ_ID"));
			// Fetches every resource row for the BIZ_ID and COLLECT_ID in inHash; COLLECT_PATH
			// must also be supplied, since each file is read from that directory.
			CacheResultSet crs = ResourceService.getInstance().getResourceManager().findResourcesByBizIdNCollectId(inHash);
			String fileDir  = "";
			String fileName = "";
			String relativePath = "";
			ArrayList sList = new ArrayList();
			HashMap map = null;
			String COLLECT_PATH = (String) inHash.get("COLLECT_PATH");
			while (crs.next()) {
				try {
					FileModel model = null;
					// Example: COLLECT_PATH "/repo/7", SPATH "/src/" and SNAME "A.java" give
					// fileDir "/repo/7/src/", relative FILE_DIR "src/", and the zip entry
					// "src/A.java".
					fileDir  = COLLECT_PATH + crs.getString("SPATH");
					fileName = crs.getString("SNAME");
					relativePath = crs.getString("SPATH");
					// 경로는 '/' (디렉토리 구분자) 로 시작된다. 때문에 첫글자는 없앤다.
					relativePath = relativePath.substring(1); 
					String extension = null;
					int idx = -1;
					model = FileManager.getFile(fileDir+fileName);
					// The stored bytes are passed through the view-source conversion before
					// archiving, so the zip holds the converted source rather than the raw file.
					model.setFileSource(new ResourceRunner().getViewSourceRun().getSource(model.getFileSource(), null));
					idx = model.getFilename().lastIndexOf(".");
					try {
						map = new HashMap();
						map.put("FULL_DIR", fileDir);
						map.put("FILE_DIR", relativePath);
						map.put("FILE_NAME", fileName);
						map.put("FILE_MODEL", model);
						sList.add(map);
					} catch (NumberFormatException nfe) {
						// do nothing
					}
				} catch(Exception e) {
					// A failure on one row is logged and that row is skipped, so one unreadable
					// file does not abort the whole archive.
					getLogger().println(1, loggerPreFix+"* FAIL GET_FILE FROM DIRECTORY : "+fileDir+""+fileName);
				}
			}
			int sSize = sList.size();
			// When no row could be read, the caller gets a message and no archive is written.
			if(sSize<=0) { 
				rtnMap.put("MESSAGE", MessageHelper.getInstance().getMessage("B164", ICFConstants.LOCALE));
				return rtnMap;
			}

			String achieve_file = null;
			if(sSize > 0) {
				// The archive file takes its name from RES_NAME in inHash.
				achieve_file =  archiveResource((String)inHash.get("RES_NAME"), sList);
			}
			if(achieve_file == null) {
				rtnMap.put("MESSAGE", MessageHelper.getInstance().getMessage("B165", ICFConstants.LOCALE));
				return rtnMap;
			}
			rtnMap.put("FILE_FULL_NAME", achieve_file);
		} catch (Exception e) {
			throw e;
		}
		getLogger().println(logLevel_info, loggerPreFix+" repoDirMakeZipReturnMap end");
		return rtnMap;

	}
	
	/**
	 * 해당 디렉토리 내 파일 정보 리스트 구성
	 * @param path
	 * @return List
	 * @throws Exception
	 */
	private static List getFiles(String path) throws Exception{
	    File fileObj = new File(path);
	    File[] fileList = fileObj.listFiles();
	    List returnList = new ArrayList();
	    FileModel fileModel =null;
	    // Only regular files directly inside path are listed; subdirectories are neither included
	    // nor descended into.
	    for(int i=0;i< fileList.length;i++){
	        if(fileList[i].isFile()){
	        	String tmpExt = "-1";
	        	String fileName = fileList[i].getName();
	        	// tmpExt keeps the leading dot from the last "." onward, which is why substring(1)
	        	// removes it when the extension is stored.
	        	if (fileName.lastIndexOf(".")!=-1) tmpExt = fileName.substring(fileName.lastIndexOf("."),fileName.length());
	        	// Files larger than 50,000,000 bytes are left out of the list entirely.
	        	if (fileList[i].length()<=50000000L) {
		            fileModel=new FileModel();
		            fileModel.setFilename(fileList[i].getName());
		            fileModel.setExt(tmpExt.substring(1));		//확장명
		            fileModel.setIsDirectory(fileList[i].isDirectory());
		            fileModel.setLastModifiedDate(DateHelper.format(new Date(fileList[i].lastModified()),"yyyyMMddHHmmss"));
		            fileModel.setCreDate(fileModel.getLastModifiedDate());
		            fileModel.setType("File");
		            fileModel.setCanRead(fileList[i].canRead());
		            fileModel.setAbsolutePath(fileList[i].getAbsolutePath());
		            fileModel.setPath(fileList[i].getPath());
		            // Stores the grandparent directory: for "/a/b/c.txt" the file's parent is
		            // "/a/b" and the value kept is "/a".
		            fileModel.setParent(new File(fileList[i].getParent()).getParent());
		            fileModel.setSize(getFileSize(fileList[i].length()));
		            // The whole file content is loaded into the model, so memory use grows with
		            // the combined size of the listed files.
		            fileModel.setFileSource(FileManager.viewFile(fileList[i].getAbsolutePath()));
		            returnList.add(fileModel);
	        	}
	        }
	    }
	    return returnList;
	}

	/**
	 * 파일 사이즈를 읽어들이는 메서드
	 * @param size 바이트 크기
	 * @return String
	 * @throws Exception
	 */
	private static String getFileSize(long size) throws Exception{
	    try {
	        // Examples: 0 gives an empty string, 1024 gives "1024 B" because the test is strictly
	        // greater than, and 2560 gives "2 KB" because integer division truncates.
	        if(size == 0) {
	        	return "";
	        } else if(size > 1024) {
	        	return (size / 1024) +" KB";
	        } else {
	            return String.valueOf(size+" B");
	        }
	    } catch (Exception e) {
	        throw e;
	    }
	}
	
	/**
	 * 리소스 목록을 날짜별 폴더 아래 zip 파일로 압축
	 * @param archiveName
	 * @param archiveList
	 * @return String
	 * @throws Exception
	 */
	private String archiveResource(String archiveName, ArrayList archiveList) throws Exception {
		getLogger().println(logLevel_info, loggerPreFix+" archiveResource start");
		ZipOutputStream zipOut = null;
		ByteArrayInputStream in = null;
		String exportName = null;
		try {
			// The archive root comes from the code table entry PATH_INFO / KISC_ZIP_SITE and is
			// created if it does not exist.
			String archiveRoot = CodeServiceUtil.getCodesNames("PATH_INFO", "KISC_ZIP_SITE");
			if (!FileManager.exists(archiveRoot)) {
				FileManager.makeDir(archiveRoot);
			}
			// 날짜별 생성 폴더로 나누기.
			String thisDate = DateHelper.currentTime("yyyyMMdd");
			// Archives are grouped into a "yyyyMMdd" subfolder of the root for the current day,
			// also created on demand.
			archiveRoot = archiveRoot + "/" + thisDate;
			if (!FileManager.exists(archiveRoot)) {
				FileManager.makeDir(archiveRoot);
			}
			getLogger().println(logLevel_info, loggerPreFix+" archiveResource archiveName is "+ archiveName);
			// zip 파일생성
			exportName = archiveRoot + "/" + archiveName + ".zip";
			getLogger().println(logLevel_debug, "Archive Name=" + exportName);
			byte[] buf = new byte[1024];
			zipOut = new ZipOutputStream(new FileOutputStream(exportName));
			String fileName = null;
			String zipEntryFileName = null;
			int size = archiveList.size();
			HashMap model = null;
			for (int i = 0; i < size; i++) {
				model = (HashMap) archiveList.get(i);
				fileName = (String) model.get("FILE_NAME");
				// The entry name is FILE_DIR followed directly by FILE_NAME, so FILE_DIR needs its
				// trailing "/": "src/" plus "A.java" gives "src/A.java".
				zipEntryFileName = model.get("FILE_DIR") + fileName;
				FileModel fmodel = (FileModel) model.get("FILE_MODEL");
				in = new ByteArrayInputStream(fmodel.getFileSource());
				// zip entry 로 등록
				zipOut.putNextEntry(new ZipEntry(zipEntryFileName));
				int len = 0;
				// Each file's bytes are copied through the shared 1 KB buffer until the in-memory
				// stream is exhausted.
				while ((len = in.read(buf)) > 0) {
					zipOut.write(buf, 0, len);
				}
				zipOut.closeEntry();
				in.close();
			}
		} catch (Exception e) {
			throw e;
	    } finally {
	    	// Cleanup runs whether or not the loop succeeded, and errors while closing are ignored
	    	// so they do not hide an earlier exception.
	    	if (in != null) try { in.close(); } catch (Exception d) {}
	    	if (zipOut != null) try { zipOut.close(); } catch (Exception b) {}
			if (zipOut != null) try { zipOut.closeEntry(); } catch (Exception c) {}
		}
		getLogger().println(logLevel_info, loggerPreFix+" archiveResource end");
		// Returns the absolute path of the written zip, which callers place under FILE_FULL_NAME.
		return exportName;
	}
	
	/**
	 * 원격지 소스 로컬서버 경로로 복사
	 * @param inHash (INCLUDE_EXTENSION: 전송될 확장명목록(';' 구분), TARGET_PATH: 원격지경로, REPO_PATH: 리파지토리경로)
	 * @return int
	 * @throws Exception
	 */
	public int remoteFileSendRepository(HashMap inHash) throws Exception {
		getLogger().println(logLevel_info, loggerPreFix+" remoteFileSendRepository start");
		List sendList = new ArrayList();
		int rtnSize = 0;
		try {
			// Lists TARGET_PATH and the directories below it on the remote server; connectors are
			// closed in the finally block whatever happens.
			List dirList = FileTransfer.getInstance().getDirectorys(inHash);
			String remoteDir = null;
			String target = null;
			HashMap thisMap = null;
        	// One timestamp is taken per run, so every history row written by this call shares the
        	// same SEND_DT.
        	String currDate = DateHelper.currentTime("yyyyMMddHHmmss");
            Iterator itDir = dirList.iterator();
            while(itDir.hasNext()) {
            	thisMap = new HashMap();
            	// Each directory works on its own copy of inHash, so the TARGET_PATH and TAIL_PATH
            	// set here do not leak into the next iteration.
            	thisMap.putAll(inHash);
            	remoteDir = (String)itDir.next();
            	target = (String)inHash.get("TARGET_PATH");
            	if(!remoteDir.equals(target)) {
            		// Example: TARGET_PATH "/app" and remoteDir "/app/web/js" give TAIL_PATH
            		// "web/js", and TARGET_PATH becomes the subdirectory. The root directory
            		// itself keeps TARGET_PATH and gets an empty TAIL_PATH.
            		thisMap.put("TAIL_PATH", remoteDir.substring(target.length()+1));
            		thisMap.put("TARGET_PATH", remoteDir);
            	} else {
            		thisMap.put("TAIL_PATH", "");
            	}
            	List fileList = null;
            	try {
            		// A directory whose files cannot be fetched is logged and skipped, and the
            		// remaining directories are still processed.
            		fileList = FileTransfer.getInstance().getFiles(inHash, thisMap);
            	} catch(Exception e) {
					getLogger().println(logLevel_debug, loggerPreFix+"* FAIL TARGET DIR : "+thisMap.get("TARGET_PATH"));
					continue;
            	}
            	if(fileList!=null) {
	        		int size = fileList.size();
	            	// INCLUDE_EXTENSION is a ';'-separated list such as "java;xml". Extensions are
	            	// compared case-insensitively, and file names without a dot never match.
	            	String[] inc = ((String)thisMap.get("INCLUDE_EXTENSION")).split(";");
	            	HashMap sHash = null;
	            	String rear = null;
	            	FileModel model = null;
	            	String fileName = null;
	            	for(int h=0; h<size; h++) {
	            		model = (FileModel) fileList.get(h);
	            		fileName = model.getFilename();
	            		int dotindex = fileName.lastIndexOf(".");
	            		if(dotindex > -1) {
	                		rear = fileName.substring(dotindex+1);
	            			if(inc != null && inc.length>0) {
				            	for(int k=0; k<inc.length; k++) {
				            		if(rear != null && rear.equalsIgnoreCase(inc[k])) {
				            			sHash = new HashMap();
				            			sHash.putAll(thisMap);	
				            			sHash.put("SEND_DT", currDate);
				            			sHash.put("FILE_NAME", fileName);
				            			sHash.put("FILE_SOURCE", model.getFileSource());
				            			sendList.add(sHash);
				            		}
					            }
	            			}
	            		}
	            	}
            	}
            }
			// The repository is only written when at least one file matched; the method returns
			// the number of files actually written.
			if(sendList.size()>0) {
				rtnSize = sendCFRepository(sendList);
			}
		} catch (Exception e) {
        	throw e;
		} finally {
			ConnectorFactory.getInstance().allConnectorClose(inHash);
		}
		getLogger().println(logLevel_info, loggerPreFix+" remoteFileSendRepository end");
		return rtnSize;
	}
	
	/**
	 * 가져온 소스 리파지토리 카피 및 이력 저장.
	 * @param list
	 * @return int
	 * @throws Exception
	 */
	private int sendCFRepository(List list) throws Exception {		
		getLogger().println(logLevel_debug, loggerPreFix+" start sendCFRepository");
		RemoteFileDAO dao = null;
		int size = list.size();
		int sentCount = 0;
		try {
			dao = new RemoteFileDAO();
			// All history rows are written inside one DAO transaction that begins here.
			dao.begin();
			for(int a=0;a<size;a++) {
				HashMap map = (HashMap) list.get(a);
				// Rows missing TARGET_IP, TARGET_PORT, TARGET_PATH or REPO_PATH are logged and
				// skipped without writing a file.
				if( map.get("TARGET_IP") !=null
						&& map.get("TARGET_PORT") !=null
						&& map.get("TARGET_PATH") !=null
						&& map.get("REPO_PATH") !=null
						) {
					// SEND_SEQ is the 1-based position in the input list and counts skipped rows
					// too, so the stored numbers can have gaps.
					map.put("SEND_SEQ", String.valueOf(a+1));
					String baseRepoPath = (String)map.get("REPO_PATH");
					String repo_path = (String)map.get("TAIL_PATH");
	            	// A non-empty TAIL_PATH extends REPO_PATH, so "/repo" and "web/js" give
	            	// "/repo/web/js". The extended path is written back into the map so the
	            	// history row records it.
	            	if(repo_path.length()>0) {
	            		repo_path = (String)map.get("REPO_PATH")+"/"+repo_path;
	            		map.put("REPO_PATH", repo_path);
	            	} else {
	            		repo_path = (String)map.get("REPO_PATH");
	            	}
					String repoFilePath = (String)map.get("REPO_PATH")+"/"+(String)map.get("FILE_NAME");
					// The target is checked against the unextended base REPO_PATH, so a TAIL_PATH
					// or FILE_NAME containing ".." that resolves outside the base is logged and
					// skipped.
					if (!isInsideDir(baseRepoPath, repoFilePath)) {
						getLogger().println(logLevel_debug, loggerPreFix+" File path is outside REPO_PATH : "+repoFilePath);
						continue;
					}
					// The file is written before its history row is batched, and sentCount counts
					// only rows that reached this point.
					FileManager.createFile((byte[]) map.get("FILE_SOURCE"), repoFilePath);
					dao.batchRemoteFileSendHist(map, size);
					sentCount++;
				} else {
					getLogger().println(logLevel_debug, loggerPreFix+" Remote Server TARGET_IP or TARGET_PORT or TARGET_PATH or REPO_PATH  is not found");
				}
			}
		} catch(Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.commit();
			DBHelper.release(dao);
		}
		getLogger().println(logLevel_debug, loggerPreFix+" end sendCFRepository");
		return sentCount;
	}
	
	private static boolean isInsideDir(String baseDir, String filePath) throws IOException {
		// Canonical paths resolve "." and ".." and symbolic links, so both sides are compared in
		// resolved form.
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		// Adding the separator prevents prefix matches between siblings: "/repo2/x" is not inside
		// "/repo", because "/repo/" is the prefix tested.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	private String replace(String key, Map data, String[] fields) {
		for (int i = 0; i < fields.length; i++) {
			// Each "{field}" placeholder is replaced by that field's value from data, with
			// StringHelper.nvl supplying "" for a null value. Example: key "{A}/{B}" with A = "x"
			// and B missing gives "x/".
			key = StringHelper.replaceStr(key, "{" + fields[i] + "}", StringHelper.nvl((String) data.get(fields[i]), ""));
		}
		return key;
	}
	
	/**
	 * rootDir 이하의 상대 디렉토리 경로 반환
	 * @param rootDir
	 * @param path
	 * @return String
	 */
	private String getRelativePath(String rootDir, String path) {
		// Takes the text between rootDir and the last "/". For rootDir "/repo" and path
		// "/repo/src/main/A.java", temp is "/src/main" and "src/main" is returned. path must start
		// with rootDir and contain a "/" after it.
		int pos = path.lastIndexOf("/");
		String temp = path.substring(rootDir.length(), pos);
		if (temp.startsWith("/")) {
			return temp.substring(1);
		}
		return temp;
	}

	/**
	 * dTree용 return collection 질의
	 * @param inHash
	 *            INPUT HashMap
	 * @return List
	 * @throws Exception
	 */
    public List findFoldersExplorerDtreeByBizId(HashMap inHash) throws Exception {
        // Produces a flat node list for a dTree widget. Collection roots come first, then folder
        // nodes from findFolders; each node gets a sequential DTREE_KEY and a DTREE_PARENT_KEY
        // pointing at an earlier node.
        CacheResultSet crsetFolder = null;
        try {
	    	getLogger().println(logLevel_debug, loggerPreFix+"INPUT Biz Id="+inHash.get("BIZ_ID"));
	    	// BIZ_ID is required; validation fails before any query runs.
	    	ValidationHelper.validNull(inHash.get("BIZ_ID"), "Biz Id is Empty");
	    	List folderList = new ArrayList();
	        crsetFolder = new RemoteFileDAO().findFoldersExplorerDtreeByBizId(inHash);
	        folderList = findFolders(crsetFolder);
	        List list = new ArrayList();
	        String parent_key = "-1";
	        int check = 2;  // 초기값
	        int len = 0;
	        int chk = 0;
			// The first result set is closed before the variable is reused, so the finally block
			// releases the second one.
			crsetFolder.close();
			crsetFolder = null;
	        crsetFolder = new RemoteFileDAO().findCollectNameByBizId(inHash);
	        // One counter numbers roots and folders alike, so DTREE_KEY values are unique across
	        // the whole list, starting at 1.
	        int d_key = 1;
	        while (crsetFolder.next()) {
	            HashMap rootMap = new HashMap();
	            rootMap.put("RES_NAME", crsetFolder.getString("COLLECT_NAME"));
	            rootMap.put("RES_PATH", "/");
	            rootMap.put("COLLECT_ID",crsetFolder.getString("COLLECT_ID"));
	            rootMap.put("PARENT_KEY","");
	            // A root's KEY is COLLECT_ID plus "/", for example "7/". This equals the
	            // PARENT_KEY that findFolders gives top-level folders, which is how they attach to
	            // their root. Every root has DTREE_PARENT_KEY -1.
	            rootMap.put("KEY",crsetFolder.getString("COLLECT_ID")+"/");
	            rootMap.put("DTREE_PARENT_KEY", parent_key);
	            rootMap.put("DTREE_KEY", String.valueOf(d_key++));
	            list.add(rootMap);
	        }
            for(int k = 0; k < folderList.size(); k++) {
				HashMap map = (HashMap)folderList.get(k); // 현재
				len = list.size();
				if (k > 0) {
					HashMap beforeMap = (HashMap)folderList.get(k-1); // 이전
					// A sibling of the previous folder reuses the DTREE_PARENT_KEY of the most
					// recent node in the list with the same PARENT_KEY.
					if (map.get("PARENT_KEY").equals(beforeMap.get("PARENT_KEY"))) {                             	                                 
						for(int a=len-1; a>=0 ;a--) {
							HashMap listMap = (HashMap)list.get(a);
							if (map.get("PARENT_KEY").equals(listMap.get("PARENT_KEY"))) {                                                                 
			            		map.put("DTREE_PARENT_KEY", listMap.get("DTREE_PARENT_KEY"));
	                            map.put("DTREE_KEY", String.valueOf(d_key++));
								break;
							}
						}
					} else {
						// A child of the previous folder takes that folder's DTREE_KEY as its
						// DTREE_PARENT_KEY, found by scanning back for the matching KEY.
						if (map.get("PARENT_KEY").equals(beforeMap.get("KEY"))) {
							for(int a=len-1; a>=0 ;a--) {
								HashMap listMap = (HashMap)list.get(a);
								if (map.get("PARENT_KEY").equals(listMap.get("KEY"))) {   
									map.put("DTREE_PARENT_KEY", listMap.get("DTREE_KEY"));
		                            map.put("DTREE_KEY", String.valueOf(d_key++));
									break;
								}
							}
						} else {
							// Otherwise an earlier sibling is searched first. Only if none exists
							// is the parent found by KEY, as happens with the first folder of a
							// new collection, whose parent is a root.
							chk = 0;
							for(int a=len-1; a>=0 ;a--) {  
								HashMap listMap = (HashMap)list.get(a);
								if (map.get("PARENT_KEY").equals(listMap.get("PARENT_KEY"))) {
									map.put("DTREE_PARENT_KEY", listMap.get("DTREE_PARENT_KEY"));
		                            map.put("DTREE_KEY", String.valueOf(d_key++));
									chk++;
									break;
								}
							}
							if(chk==0) {
								for(int a=len-1; a>=0 ;a--) {  
									HashMap listMap = (HashMap)list.get(a);
									if (map.get("PARENT_KEY").equals(listMap.get("KEY"))) {
										map.put("DTREE_PARENT_KEY", listMap.get("DTREE_KEY"));
			                            map.put("DTREE_KEY", String.valueOf(d_key++));
										break;
									}
								}
							}
						}	
					}
				} else {
					// The first folder has no predecessor, so its parent is found directly by KEY
					// among the roots.
					for(int a=len-1; a>=0 ;a--) {  
						HashMap listMap = (HashMap)list.get(a);
						if (map.get("PARENT_KEY").equals(listMap.get("KEY"))) {                             	                                 
		            		map.put("DTREE_PARENT_KEY", listMap.get("DTREE_KEY"));
		            		map.put("DTREE_KEY", String.valueOf(d_key++));
							break;
						}
					}						
				}
				list.add(map);
			}
            
            for (int h=0;h<list.size();h++)
			{
				HashMap map = (HashMap)list.get(h);
			}
            return list;
        } catch (Exception e) {
            throw e;
        } finally {
            DBHelper.release(crsetFolder);
        }
    }

    /**
     * 컬렉션 조회한 것으로 폴더 부분만 따로 구성
    * @param crsetFolder
    * @return
    * @throws Exception
    */
	private List findFolders(CacheResultSet crsetFolder) throws Exception {
        try {
        	ArrayList folderList = new ArrayList();
        	String collectId = null;
        	String collectName = null;
        	HashMap folderMap = new HashMap();
        	HashMap folderKeyMap = new HashMap();
        	String folderName = null;
        	String[] folderSplit = null;
        	String parentKey = "";
        	String key = "";
        	int splitSize = 0;
        	while (crsetFolder.next()) {
        		folderName = crsetFolder.getString("RES_PATH");
                // Example: RES_PATH "/src/main/" splits into "", "src" and "main". The empty first
                // segment produces no node, and each later segment produces one folder node.
                folderSplit = folderName.split("/");
            	splitSize = folderSplit.length;
                
            	collectId = crsetFolder.getString("COLLECT_ID");
                collectName = crsetFolder.getString("COLLECT_NAME");
        		for(int i=0;i<splitSize;i++) {
        			parentKey = "";
        			folderMap = new HashMap();
        			folderMap.put("COLLECT_ID", new BigDecimal(collectId));
    				folderMap.put("RES_NAME", folderSplit[i]);
    				// RES_ID -1 and FILE_TYPE DIR mark these rows as synthetic folders rather than
    				// stored resources.
    				folderMap.put("RES_ID", new BigDecimal("-1"));
    				
    				for(int j=0;j<i;j++) {
    					// For segment "main" the loop builds parentKey "/src/", giving KEY
    					// "7/src/main/" and PARENT_KEY "7/src/" when COLLECT_ID is 7.
    					parentKey += StringHelper.evl(folderSplit[j],"")+"/";
    				}
    				
    				if(parentKey.length()!=0) {
    					key = parentKey + folderSplit[i]+"/";
    					folderMap.put("KEY", collectId + key);
    					folderMap.put("PARENT_KEY", collectId + parentKey);
    					// Depth is the number of "/"-separated parts: "7/src/main/" gives 3 and
    					// its parent "7/src/" gives 2.
    					folderMap.put("KEY_DEPTH", String.valueOf((collectId + key).split("/").length));
    					folderMap.put("PARENT_KEY_DEPTH", String.valueOf((collectId + parentKey).split("/").length));
    					
    					if(folderList.size()>0) {
    						// 입력받은 PARENT_KEY_DEPTH가 ArrayList 에서 마지막것과 다를경우 해당 ArrayList 에서의 parent_key와 다른경우임
                    		if(((HashMap) folderList.get(folderList.size()-1)).get("PARENT_KEY_DEPTH").equals(folderMap.get("PARENT_KEY_DEPTH"))) {
                        		String sLen = (String) ((HashMap) folderList.get(folderList.size()-1)).get("DEPTH_COUNT");
                        		if(sLen==null) {
                        			folderMap.put("DEPTH_COUNT", "1");
                        		} else {
	                        		int len = Integer.parseInt(sLen);
	                        		len++;
	                        		folderMap.put("DEPTH_COUNT", String.valueOf(len));
                        		}
                        	} else {
                        		folderMap.put("DEPTH_COUNT", "1");
                        	}
                    	} else {
                    		folderMap.put("DEPTH_COUNT", "1");
                    	}
    					folderMap.put("FILE_TYPE", "DIR");
    					folderMap.put("RES_PATH", key);
    					folderMap.put("USER_ID", "");
    					folderMap.put("CHECKOUT_USER_NM", "");
    					folderMap.put("CHECKIN_USER_NM", "");
    					folderMap.put("VERSION_ID", "");
    					folderMap.put("DEV_VERSION_ID", "");
    					folderMap.put("VERSION_INFO", "");
    					folderMap.put("IS_LOCK", "");
    					folderMap.put("IS_SELECT", "");
    					folderMap.put("COLLECT_NAME", collectName);
    					
    					// The full key deduplicates folders shared by many rows, so each folder
    					// appears once, in the order first seen, and always after its parent.
    					if(!folderKeyMap.containsKey(collectId + key)) {
                            folderList.add(folderMap);
                            folderKeyMap.put(collectId + key, collectId + key);
    					}
    				}
    			}
        	}
        	return folderList;
        } catch (Exception e) {
            throw e;
        }
    }
}
