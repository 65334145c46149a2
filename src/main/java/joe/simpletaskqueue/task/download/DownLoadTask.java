/*
 * Task that downloads a FileData's URL to downloadPath/name on a background thread and then
 * reports completion to the queue. DownloadThread creates the target file, starts a
 * FileDownloadThread for the transfer and polls it once per second until it finishes or dies.
 * finishtask is called on the success path and after any exception, so the queue moves on after
 * failures too.
 */
package joe.simpletaskqueue.task.download;

import android.util.Log;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

import joe.simpletaskqueue.main.TaskListener;
import joe.simpletaskqueue.model.FileData;
import joe.simpletaskqueue.task.BaseTask;

public class DownLoadTask extends BaseTask{

	public DownLoadTask(TaskListener taskListener, Object param) {
		super(taskListener, param);
		
	}

	@Override
	public void run(Object param) {
		 // param must be a FileData, or else the cast throws on the caller's thread.
		 FileData fileData=(FileData)param;
		 
		 DownloadThread   downloadThread=new DownloadThread(fileData.getResourceURL(),fileData.getDownloadPath()+File.separator+fileData.getName());
		 downloadThread.start();
	}

	class DownloadThread extends Thread {
	
		private int fileSize;
		private int downloadedSize;
		private String downloadUrl;
		private String filePath;

		public DownloadThread(String downloadUrl, String fileptah) {
			this.downloadUrl = downloadUrl;
			this.filePath = fileptah;
		}

		public void run() {
			try {
				URL url = new URL(downloadUrl);
				URLConnection conn = url.openConnection();
				// getContentLength returns -1 when the server sends no length, and fileSize is
				// used only for logging.
				fileSize = conn.getContentLength();
				Log.d("DOWNLAOD","need to download file size:"+fileSize);
				File file = new File(filePath);
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
	
				FileDownloadThread fileDownloadThread = new FileDownloadThread(url, file);
				fileDownloadThread.start();
				boolean finished = false;
			
				while (!finished) {
					finished=true;
					// getDownloadSize() 已是累计值
					this.downloadedSize = fileDownloadThread.getDownloadSize();
					if(!fileDownloadThread.isFinished() && fileDownloadThread.isAlive())
					{
						finished=false;
					}
					Log.d("DOWNLAOD","now downloaded size:"+downloadedSize);
					Thread.sleep(1000);
				}
					
				
				finishtask();
			} catch (Exception e) {
				Log.e("DOWNLOAD", e.toString());
				finishtask();
			}
		}

	}
	
	
}
