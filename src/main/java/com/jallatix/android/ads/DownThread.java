/*
 * Streams a URL to a local file on its own thread and reports each stage to the Handler read from
 * JallaTixViewAdapter.dialogHandler when the thread is built. run() connects and compares the
 * content length with the free space under the target's parent directory. It then copies the body
 * in 4 KB chunks, posting a progress percentage after each chunk and the File once the copy is
 * done. Another thread stops the copy with setInterrupt(true), and the partial file is then
 * deleted. In every case the finally block calls DownloadUtils.close(), which reads the streams
 * through the getters here.
 */
package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.jallatix.android.ads.msg.JallaTixUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**下载线程. 
 * 
 */
public class DownThread extends Thread {  
    private File file;  //下载到本地的文件名
    private URL url; //下载的URL地址
    /**
     * Volatile so that a value set by setInterrupt on another thread is seen by the read loop
     * without locking.
     */
    private volatile boolean interrupted; //是否中断
    private int downloaded; //当前下载的大小    
    private int totalLength; //下载文件总大小
    private int progress; //当前下载百分比
    private HttpURLConnection connection; //HTTP链接
    private FileOutputStream outputStream; //输出文件
    private InputStream inputStream; //输入流
    private Handler handler;
    public DownThread(URL url , File file)
    {
    	this.url = url;
        this.file = file;
        // The handler is read only once, here, so dialogHandler must be set before the thread is
        // constructed.
        this.handler = JallaTixViewAdapter.dialogHandler;
    }
    
    public HttpURLConnection getConnection() {
		return connection;
	}

	public FileOutputStream getFileOutputStream() {
		return outputStream;
	}

	public InputStream getInputStream(){
		return inputStream;
	}
	
	public boolean isInterrupt()
	{
		return interrupted;
	}
	
    @Override
    public void run() {
    	try{
	       connection = (HttpURLConnection)url.openConnection();
	       // Only connecting is limited, to 4 seconds; no read timeout is set.
	       connection.setConnectTimeout(4000);
	       connection.connect();
	       // 获得文件大小
	       totalLength = connection.getContentLength();
	       // Sizes are compared in MB when possible, and integer division drops the remainder, so
	       // a 900 KB file counts as 0 MB.
	       int fileSize = connection.getContentLength()/(1024*1024); //MB
	       JallaTixUtility.DebugLog("availableBlocks", file.getAbsolutePath());
	       StatFs sf = new StatFs(file.getParentFile().getAbsolutePath());
	       // This evaluates left to right as (blockSize/1024)*blocks/1024: 4096-byte blocks with
	       // 262144 free give 4*262144/1024 = 1024 MB. Any block size under 1024 makes the first
	       // division 0.
	       int availableBlocks = sf.getBlockSize()/1024 * sf.getAvailableBlocks()/1024; //MB
	       // A result of 0 MB, from a small block size or from less than 1 MB free, switches both
	       // sizes to KB. For example, 512-byte blocks with 3000 free give 1500 KB.
	       if(availableBlocks<= 0)
	       {
	    	   availableBlocks = sf.getBlockSize()*sf.getAvailableBlocks()/1024; // KB
	    	   fileSize = connection.getContentLength()/1024; //KB
	       }
	       JallaTixUtility.DebugLog("availableBlocks", String.valueOf(availableBlocks));
           // A file exactly as large as the free space is also refused.
           if (fileSize>=availableBlocks) {
	    	   Message m = handler.obtainMessage();
	    	   m.what = JallaTixViewAdapter.DOWNLOAD_NOT_ENOUGH_DIRSPACE;
	           handler.sendMessage(m);	      
	           // This is thrown after its own message, so the IOException catch below also sends
	           // DOWNLOAD_DISCONNECT and the handler gets both messages.
	           throw new IOException("not enought space");
	       }    
	       inputStream = connection.getInputStream();
	     
	       if (inputStream == null)
	           throw new RuntimeException("stream is null");
	       outputStream = new FileOutputStream(file);
	       byte[] buff = new byte[4096]; //4KB
	       // The flag is checked only between reads, so a cancel takes effect once the current
	       // read returns.
	       while(!interrupted){      
	           int byteread = inputStream.read(buff);
	           if (byteread == -1)
	               break;
	           outputStream.write(buff, 0, byteread);
	           JallaTixUtility.DebugLog("buff", buff.toString());
	           downloaded += byteread;
	           // The product is computed in long so large files can't overflow it: 2048 of 8192
	           // bytes gives 25. getContentLength returns -1 when the length is unknown, which
	           // leaves progress at 0.
	           progress = totalLength > 0 ? (int) (downloaded * 100L / totalLength) : 0; //下载进度百分比，大小未知时为0
	           Message msg = handler.obtainMessage();
	           msg.what = JallaTixViewAdapter.DOWNLOAD_DIALOG_UPDATE;
	           msg.obj = progress;
	           handler.sendMessage(msg);
	           JallaTixUtility.DebugLog("downLoadIndex", String.valueOf(progress));
	       }       
	       if (interrupted){  //dialog cancel
	    	   // Only a cancelled download removes its partial file; an IOException leaves the
	    	   // file in place.
	    	   DownloadUtils.deleteTempfile(file.getAbsolutePath());
	    	   // This is caught by the generic catch below and only logged, so no message reaches
	    	   // the handler.
	    	   throw new Exception("interrupt download");
	       }	     
	       // 通知下载完成
	       Message msg = handler.obtainMessage();
           msg.what = JallaTixViewAdapter.DOWNLOAD_COMPLETE;
           // The receiver gets the finished File in obj.
           msg.obj = file;
           handler.sendMessage(msg);       	
    	}catch(IOException ioe){
    		Message msg = handler.obtainMessage();
	        msg.what = JallaTixViewAdapter.DOWNLOAD_DISCONNECT;
	        handler.sendMessage(msg);
	        JallaTixUtility.DebugLog("downloadException", ioe.toString());
    	}catch(Exception e){
    		JallaTixUtility.DebugLog("downloadException", e.toString());
    	}finally{
            // Because this runs on the download thread itself, close() passes its thread check and
            // closes the streams and the connection.
            DownloadUtils.close();        	
        }  	
    }
    
    /**
     * Passing true makes the loop in run() stop before its next read and delete the partial file.
     */
    public void setInterrupt(boolean isInterrupted){
    	this.interrupted = isInterrupted;
    }
}
