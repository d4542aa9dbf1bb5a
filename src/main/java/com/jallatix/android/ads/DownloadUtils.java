/*
 * Static entry points that drive one download at a time. initDialog stores the Context and builds
 * the progress dialog. downloadFile creates a temporary .apk, shows the dialog and starts a
 * DownThread; downloadInterrupt asks that thread to stop. close() dismisses the dialog and
 * releases the thread's stream and connection. All state lives in static fields, so each
 * downloadFile call replaces the previous thread and file references, and initDialog must run
 * before downloadFile.
 */
package com.jallatix.android.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jallatix.android.ads.msg.JallaTixUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {
	
	public static Context context;
	private static URL fileUrl;  //要下载的文件URL	
	private static DownThread downloadThread; //下载线程
	private static String filePath; //下载到本地的文件路径
	private static String fileName; 
	private static DownloadProgressDialog progressDialog;
	private static File tempFile; //临时文件
	
	public static void close()
	{
		// downloadFile must have run before this, because downloadThread is read without a null
		// check.
		HttpURLConnection connection = downloadThread.getConnection();
		FileOutputStream fos = downloadThread.getFileOutputStream();
		InputStream inputStream = downloadThread.getInputStream();
		progressDialog.dismiss();
		// When another thread calls this while the download is still running, only the dialog is
		// dismissed, and the streams stay with the download thread.
		if (downloadThread.isAlive() && Thread.currentThread() != downloadThread) {
			return; // the download thread closes its streams when it ends
		}
		try{
	       if(fos!=null){
	           fos.close();
	       }
		}catch(IOException ioe){ioe.printStackTrace();}
		try
		{
	       if(inputStream!=null){
	            inputStream.close();}
		}catch(IOException ioe){ioe.printStackTrace();}
	   if (connection != null){
	       connection.disconnect();	       
	   }		
	}

	public static void deleteTempfile(String tempFilePath)
	{
		File f = new File(tempFilePath);
		if(f.exists())
		{
			f.delete();
		}
	}
	
	public synchronized static void downloadFile(String url) throws IOException
	{
		fileUrl = new URL(url); 
		// This takes the text between the last '/' and the last '.', so .../app.apk gives app. The
		// URL must contain a '.' after its last '/'.
		fileName = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("."));
		if (fileName.length() < 3) {
			// File.createTempFile rejects prefixes shorter than 3 characters, so ab becomes
			// ab_apk.
			fileName += "_apk"; // a temp file's prefix takes three characters or more
		}
		try{
			tempFile = File.createTempFile(fileName, ".apk");
			
		}catch(IOException e){
			// If the default temp directory fails, the file is created in the app's own files
			// directory instead.
			tempFile = File.createTempFile(fileName, ".apk", context.getFilesDir());			
			String[] cmd = new String[] {"chmod", "644", tempFile.getAbsolutePath()};
			// Mode 644 gives other users read access to the file; the process is started but not
			// waited on.
			Runtime.getRuntime().exec(cmd);
		}
		
		filePath = tempFile.getAbsolutePath(); //取apk所在位置
	   	// progressDialog is created by initDialog, which must have run first.
	   	progressDialog.show();
	   	downloadThread = new DownThread(fileUrl, tempFile); //构造下载线程		   
	   	downloadThread.start(); //开启线程...	
	}
	
	public static void downloadInterrupt()
	{
		if(downloadThread!=null)
		{
			downloadThread.interrupt();
			// This sets both the thread's interrupt status, which setDialogProgress checks, and
			// the flag that the read loop in DownThread checks.
			downloadThread.setInterrupt(true); // 线程是否中断的标志位，如果true，则在下载过程中终止文件流读写
		}
		int status = 1;
		JallaTixUtility.DebugLog("11",String.valueOf(status));
	}
	
	public static void initDialog(Context co) {	
		context = co;	
		progressDialog = new DownloadProgressDialog(context);
	   	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	   	progressDialog.setMessage("Downloading the file ...");	   	
	   	progressDialog.setCancelable(true);
	   	progressDialog.setButton("Cancel", new CancelDialogListener());	   	
	}
	
	public static void openFile(File f) {
		JallaTixUtility.DebugLog("OpenFile", f.getName());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);

        // The intent points at the static tempFile; the argument f is used only in the log line.
        intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that is not an Activity.
        context.startActivity(intent);
	}
		
	public static void setDialogProgress(int percentage)
	{
		// Updates are ignored when no download has started or when its thread has been
		// interrupted.
		if(downloadThread!=null&&!downloadThread.isInterrupted())
		{
			if(progressDialog!=null)
			{
				progressDialog.setProgress(percentage); //进度条刷新
				JallaTixUtility.DebugLog("ProgressBar",Integer.toString(percentage));
			}
		}		
	}
}
