/*
 * Unzips a downloaded archive as a queued task: run builds the archive path from the download
 * directory and file name, picks the target directory, and extracts on the caller's thread. Every
 * entry is first resolved against the canonical target directory, and one that lands outside it
 * cancels the whole extraction. The task is then marked finished, whether or not extraction
 * succeeded.
 */
package joe.simpletaskqueue.task.zip;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import joe.simpletaskqueue.main.TaskListener;
import joe.simpletaskqueue.model.FileData;
import joe.simpletaskqueue.task.BaseTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * 解压缩任务实体
 */
public class ExtractTask extends BaseTask {


    public ExtractTask(TaskListener taskListener, Object param) {
        super(taskListener, param);
    }

    @Override
    public void run(Object param) {
        FileData fileData = (FileData) param;
        ExtractThread extractThread;
        // A null or empty extract path falls back to the download directory, so the archive
        // unpacks beside itself.
        if (TextUtils.isEmpty(fileData.getExtractToPath())) {
            extractThread = new ExtractThread(fileData.getDownloadPath() + File.separator + fileData.getName(), fileData.getDownloadPath());
        } else {
            extractThread = new ExtractThread(fileData.getDownloadPath() + File.separator + fileData.getName(), fileData.getExtractToPath());
        }
        // Calling run instead of start keeps extraction synchronous, so this returns only after
        // finishtask.
        extractThread.run();
    }

    class ExtractThread extends Thread {

        private String zipFilePath;
        private String extractPath;

        public ExtractThread(String zipFilePath, String extractPath) {
            this.zipFilePath = zipFilePath;
            this.extractPath = extractPath;
        }

        @Override
        public void run() {
            Log.d("ZIP", "zip-------unpack from" + zipFilePath + " to " + extractPath);

            try {
                ZipFile zipFile = new ZipFile(zipFilePath);

                // Checking comes first so one bad entry stops extraction before any file is
                // written.
                checkEntries(zipFile);
                zipFile.extractAll(extractPath);
            } catch (ZipException e) {
                e.printStackTrace();
            }
            // Reached after success or after a caught ZipException.
            ExtractTask.this.finishtask();
        }

        private void checkEntries(ZipFile zipFile) throws ZipException {
            try {
                File base = new File(extractPath).getCanonicalFile();
                String basePath = base.getPath();
                // The trailing separator stops a sibling such as /data/out2 from passing the
                // prefix test for /data/out.
                if (!basePath.endsWith(File.separator)) {
                    basePath = basePath + File.separator;
                }
                List headers = zipFile.getFileHeaders();
                if (headers == null) {
                    return;
                }
                for (Object item : headers) {
                    FileHeader header = (FileHeader) item;
                    String name = header.getFileName();
                    File target = new File(base, name).getCanonicalFile();
                    // Canonical paths resolve ".." segments, so an entry like ../x ends up outside
                    // basePath and is rejected.
                    if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
                        throw new ZipException("entry is outside of the target directory: " + name);
                    }
                }
            } catch (IOException e) {
                throw new ZipException(e);
            }
        }
    }

}
