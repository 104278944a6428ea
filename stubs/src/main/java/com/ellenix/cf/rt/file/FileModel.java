/* Stand-in for the missing class com.ellenix.cf.rt.file.FileModel: a bean describing one file (name, source, size, place), written from its callers. */
package com.ellenix.cf.rt.file;

public class FileModel implements java.io.Serializable {
	private String filename;
	private byte[] fileSource;
	private String ext;
	private String size;
	private String path;
	private String parent;
	private String absolutePath;
	private String type;
	private String lastModifiedDate;
	private String creDate;
	private boolean canRead;
	private boolean isDirectory;

	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }
	public byte[] getFileSource() { return fileSource; }
	public void setFileSource(byte[] fileSource) { this.fileSource = fileSource; }
	public void setExt(String ext) { this.ext = ext; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getParent() { return parent; }
	public void setParent(String parent) { this.parent = parent; }
	public String getAbsolutePath() { return absolutePath; }
	public void setAbsolutePath(String absolutePath) { this.absolutePath = absolutePath; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getLastModifiedDate() { return lastModifiedDate; }
	public void setLastModifiedDate(String lastModifiedDate) { this.lastModifiedDate = lastModifiedDate; }
	public void setCreDate(String creDate) { this.creDate = creDate; }
	public void setCanRead(boolean canRead) { this.canRead = canRead; }
	public boolean isDirectory() { return isDirectory; }
	public void setIsDirectory(boolean isDirectory) { this.isDirectory = isDirectory; }
}
