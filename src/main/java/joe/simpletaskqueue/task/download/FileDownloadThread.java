/*
 * Thread that copies a URL's content into a file in 1024-byte reads, keeping a running byte count
 * and a finished flag that another thread polls. Both fields are volatile, so the polling thread
 * sees updates without locking.
 */
package joe.simpletaskqueue.task.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件下载
 *
 */
public class FileDownloadThread extends Thread {
	private URL url;
	private File file;
	private volatile int downloadSize=0;
	private volatile boolean finished=false;
	private static final int BUFFER_SIZE = 1024;
	public FileDownloadThread(URL url, File file) { 
		this.url = url;  
		this.file = file;   
	}  
	@Override 
	public void run() {
		byte[] buf = new byte[BUFFER_SIZE];   
		try { 
			URLConnection con = url.openConnection();
			con.setAllowUserInteraction(true); 
			FileOutputStream fos = new FileOutputStream(file); 
			BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
			while (true) { 
				int len = bis.read(buf, 0, BUFFER_SIZE);
				if (len == -1) { 
					break; 
				}  
				fos.write(buf, 0, len);  
				downloadSize += len;   
			}   
			// finished is set only after the stream reaches its end. An IOException leaves it
			// false, so a poller must also check isAlive.
			this.finished=true;
			bis.close(); 
			fos.close();   
		}
		catch (IOException e) 
		{   
			Log.d(getName() + " Error:", e.getMessage());   
		}  
	} 
	
	public boolean isFinished()
	{
		return this.finished;
	}
	
	public int getDownloadSize()
	{
		return downloadSize;
	}
}
