/*
 * Crash handler that appends a dated report of each uncaught exception to exception.txt in the
 * given directory, then passes the exception on to the default handler that existed at
 * construction. Construct it before installing it as the default, or it captures itself.
 */
package whty.app.netread.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;

/* *
 * @ClassName: UncaughtExceptionUtil       
 * @Description: 记录应用捕获的未知异常     
 */
public class UncaughtExceptionUtil implements Thread.UncaughtExceptionHandler {

    /**
     * exception文件最大设置为512k
     */
    public static final long EXCEPTION_FILE_SIZE = 512 * 1024;

    private Thread.UncaughtExceptionHandler oldHandler;
    private String mDirPath;

    public UncaughtExceptionUtil(String dirPath) {
        this.mDirPath = dirPath;
        this.oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Log.d("UncaughtExceptionUtil","oldHandler="+oldHandler);
    }
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d("UncaughtExceptionUtil","called: "+ex.toString());
        File file = new File(mDirPath, "exception.txt");
        RandomAccessFile raf = null;
        try {
            if(!file.exists())
                file.createNewFile();

            long filelength = file.length();
            // Once the file reaches 524288 bytes it is recreated empty, so the new report starts
            // at offset 0.
            if(filelength >= EXCEPTION_FILE_SIZE){
                file.delete();
                file.createNewFile();
                filelength = 0;
            }

            // "rwd" writes content to storage synchronously, so the report survives the process
            // ending; seeking to the old length appends.
            raf = new RandomAccessFile(file, "rwd");
            raf.seek(filelength);

            raf.writeBytes("---------------------------- start ---------------------------\r\n");
            long time = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ---> HH:mm:ss");
            String date = sdf.format(time);
            raf.writeBytes(date+"\r\n");
            // writeBytes keeps only each char's low byte, so it serves the fixed ASCII lines,
            // while the exception text and stack frames go out as UTF-8.
            raf.write((ex.toString()+"\r\n").getBytes("UTF-8"));

            StackTraceElement[] stackTrace = ex.getStackTrace();
            for(int i=0;i<stackTrace.length;i++){
                raf.write((stackTrace[i].toString()+"\r\n").getBytes("UTF-8"));
            }
            raf.writeBytes("----------------------------- end --------------------------\r\n\r\n\r\n");
        } catch (Exception e) {
            // Any write failure deletes the file along with all earlier reports.
            file.delete();
            e.printStackTrace();
        } finally{
            if(raf != null)
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // Restores and calls the previous handler so the normal crash handling still runs.
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
        oldHandler.uncaughtException(thread, ex);
    }
}
