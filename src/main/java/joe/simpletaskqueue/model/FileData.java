/*
 * Mutable holder for one file to process: its source URL, file name, local download directory, an
 * optional extraction directory, a final copy destination and a directory to clear. DownLoadTask
 * reads the URL and joins downloadPath, the platform separator and name to form the local file
 * path, so for example "/sdcard/a" and "x.zip" become "/sdcard/a/x.zip".
 */
package joe.simpletaskqueue.model;

public class FileData {
	private String name;
	private String resourceURL;
	private String downloadPath;
	private String extractToPath;
	private String copyToPath;
	private String clearDir;

	public String getResourceURL() {
		return resourceURL;
	}

	public void setResourceURL(String resourceURL) {
		this.resourceURL = resourceURL;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	
	public String getCopyToPath() {
		return copyToPath;
	}

	public void setCopyToPath(String copyToPath) {
		this.copyToPath = copyToPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getExtractToPath() {
		return extractToPath;
	}

	public void setExtractToPath(String extractToPath) {
		this.extractToPath = extractToPath;
	}
	
	public String getClearDir() {
		return clearDir;
	}

	public void setClearDir(String clearDir) {
		this.clearDir = clearDir;
	}

	/**
	 * 待操作的文件，原始路径，解压后路径，最终目标路径
	 * 
	 * @param resourceURL
	 *            文件原始地址
	 * @param downloadPath
	 *            下载到本地的文件路径
	 * @param name
	 *            文件名称
	 * @param extractToPath
	 *            如果是压缩文件，解压到指定的路径
	 *            设置为空则不进行解压操作
	 * @param copyToPath
	 * 			最终拷贝到设定的地址
	 */
	public FileData(String resourceURL, String downloadPath, String name,String extractToPath,String copyToPath) {
		// clearDir is not a constructor argument, so it stays null until setClearDir is called.
		this.name = name;
		this.resourceURL = resourceURL;
		this.copyToPath = copyToPath;
		this.downloadPath = downloadPath;
		this.extractToPath=extractToPath;
	}
}
