package com.example.pupumeow.test.lib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * FTP transfer helpers and background runnables that post data to a server and
 * apply the replies to the local database.
 */
public class DBCloud {

	
	public static Boolean ftpDownloadAndSaveFile(Context mContext, String server, int portNumber, String user,
			String password, String serverFile, File localFile) throws IOException
	{
		FTPClient mFtp = null;
		Boolean status = false;
		
		File entryDir = new File(localFile.getParent());
		if (!entryDir.exists()) entryDir.mkdirs(); 

		
		try{
			mFtp = new FTPClient();
			mFtp.setConnectTimeout(50000);
			mFtp.connect(server, portNumber);
			int reply = mFtp.getReplyCode();
			if (FTPReply.isPositiveCompletion(reply)) {
				if( mFtp.login(user, password) )
				{	
					mFtp.setFileType(mFtp.BINARY_FILE_TYPE);

					mFtp.enterLocalPassiveMode();
					OutputStream outputStream = null;
					try{
						FTPFile[] mFrFile = mFtp.listFiles(serverFile);
						if (mFrFile.length > 0){
							outputStream = new BufferedOutputStream(new FileOutputStream(localFile));
							status = mFtp.retrieveFile(serverFile, outputStream); 
						}
					}finally{
						if (outputStream != null){
							outputStream.close();
						}
					}
					
				}
			}
		} finally {
			if (mFtp != null){
				mFtp.logout();
				mFtp.disconnect();
			}
		}
		return status;
	}
	
	public static Boolean ftpUpdateFile(Context mContext, String server, int portNumber, String user,
			String password, String serverFile, File localFile) throws IOException {
		FTPClient mFtp = null;
		Boolean status = false;
		
		try {
			mFtp = new FTPClient();
			mFtp.setConnectTimeout(50000);
			mFtp.connect(server, portNumber);
			int reply = mFtp.getReplyCode();
			if (FTPReply.isPositiveCompletion(reply)) {
				if (mFtp.login(user, password)) {
					mFtp.setFileType(mFtp.BINARY_FILE_TYPE);
					mFtp.enterLocalPassiveMode();
					InputStream inputStream = null;
					try{
						if (localFile.exists()) {
							inputStream = new BufferedInputStream(new FileInputStream(localFile));
							status = mFtp.storeFile(serverFile, inputStream);
						}
					}finally{
						if (inputStream != null){
							inputStream.close();
						}
					}
				}
			}
		}finally {
			if (mFtp != null){
				mFtp.logout();
				mFtp.disconnect();
			}
		}
		return status;
	}

	public static class sendPostRunnablePic implements Runnable {

		String[] bfstrs;
		String[] bfstrFs;
		String uriAPI = null;
		Context context = null;

		public sendPostRunnablePic(Context context, String strs, String strFs,
				String uri) {
			String[] bfstrs = strs.split(";");
			String[] bfstrFs = strFs.split(";");
			this.bfstrs = bfstrs;
			this.bfstrFs = bfstrFs;
			this.uriAPI = uri;
			this.context = context;

		}

		@Override
		public void run() {
			String result = sendPostDataToInternetPic(this.context, bfstrs, bfstrFs, uriAPI);

			// 宣告一個 Message 物件，用來向 UI Thread 溝通 , 標示此訊息
			mHandlerPic.obtainMessage(1, result).sendToTarget();
		}

		@SuppressLint("HandlerLeak")
		Handler mHandlerPic = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String HresultPic = "";
				switch (msg.what) {

				case 1:
					if (msg.obj instanceof String) {
						HresultPic = (String) msg.obj;
					}
					if (HresultPic != null)
					{
						// on success, fetch the department's zip over FTP and unpack it
						if (HresultPic.indexOf("success") >= 0) {
							String AutoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 7) + File.separator + "aa0_" + Utilis.getIni(context, "SYS", "DEPT", 1)+ Utilis.getIni(context, "SYS", "DEPT", 2) + ".zip";
							File AutoFilepath = new File(AutoFile);
							
							String serverFile = AutoFile.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/", "/");
							try {
								Boolean status = ftpDownloadAndSaveFile(context, Utilis.getIni(context, "SYS", "IMPORT", 1),
										21, Utilis.getIni(context, "SYS", "IMPORT", 4), Utilis.getIni(context, "SYS", "IMPORT", 5), serverFile, AutoFilepath);
								if (status){
									Utilis.Unzip2(AutoFile, Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 7));
								}
								
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
			}
		};

		private String sendPostDataToInternetPic(Context context, String[] strs,
				String[] Fstrs, String uri) {
			HttpPost httpRequest = new HttpPost(uri);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String strResult;

			for (int x = 0; x < strs.length; x++) {
				params.add(new BasicNameValuePair(Fstrs[x], strs[x]));
			}

			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8"); // 將請求體放入
				httpRequest.setEntity(httpentity);
				HttpClient httpclient = new DefaultHttpClient(); // HttpClient
				HttpResponse httpResponse = httpclient.execute(httpRequest); // 取得HTTP回應
				if (httpResponse.getStatusLine().getStatusCode() == 200) // 若狀態碼為200 ok
				{
					strResult = EntityUtils.toString(httpResponse.getEntity()); // 取出回應字串
					return strResult;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public static class sendPostRunnable1 implements Runnable {

		String[] bfstrs;
		String[] bfstrFs;
		String uriAPI = null;
		Context context = null;

		public sendPostRunnable1(Context context, String strs, String strFs,
				String uri) {
			String[] bfstrs = strs.split(";");
			String[] bfstrFs = strFs.split(";");
			this.bfstrs = bfstrs;
			this.bfstrFs = bfstrFs;
			this.uriAPI = uri;
			this.context = context;

		}

		@Override
		public void run() {
			String result = sendPostDataToInternet1(bfstrs, bfstrFs, uriAPI);

			// 宣告一個 Message 物件，用來向 UI Thread 溝通 , 標示此訊息
			mHandler1.obtainMessage(1, result).sendToTarget();
		}

		@SuppressLint("HandlerLeak")
		Handler mHandler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String Hresult1 = "130101";
				switch (msg.what) {

				case 1:
					if (msg.obj instanceof String) {
						Hresult1 = (String) msg.obj;
					}
					if (Hresult1 != null)
					{
						// first line names the table, the following lines are its rows
						String[] DATA = Hresult1.split("\r\n");
						String tableName = "";
						String[] arrayField = null;
						int ii = 1;
						if (DATA[0].indexOf("table_") >= 0 && DATA[0].lastIndexOf("_") > DATA[0].indexOf("_")) {
							tableName = DATA[0].substring(DATA[0].indexOf("_") + 1, DATA[0].lastIndexOf("_"));
							if (DATA.length > 1 && tableName.matches("\\w+")) {
								arrayField = DATA[1].split(";");
								SQLiteDatabase rdb = Utilis.getDB(context);
								Cursor rcs = rdb.rawQuery("select * from "+tableName, null);
								if (rcs.getColumnCount() == arrayField.length){
									rdb.execSQL("delete from " + tableName);
									for (int i = ii; i < DATA.length; i++) {
										arrayField = DATA[i].split(";");
										ContentValues valueB = new ContentValues();
										for (int ij = 0; ij < arrayField.length && ij < rcs.getColumnCount(); ij++) {
											valueB.put(rcs.getColumnName(ij),arrayField[ij]);
										}
										rdb.insert(tableName, null,valueB);
									}
								}
								rcs.close();
								rdb.close();
							}
							

						}
					}
					break;
				}
			}
		};

		private String sendPostDataToInternet1(String[] strs,
				String[] Fstrs, String uri) {
			HttpPost httpRequest = new HttpPost(uri);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String strResult;

			for (int x = 0; x < strs.length; x++) {
				params.add(new BasicNameValuePair(Fstrs[x], strs[x]));
			}

			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8"); // 將請求體放入
				httpRequest.setEntity(httpentity);
				HttpClient httpclient = new DefaultHttpClient(); // HttpClient
				HttpResponse httpResponse = httpclient.execute(httpRequest); // 取得HTTP回應
				if (httpResponse.getStatusLine().getStatusCode() == 200) // 若狀態碼為200 ok
				{
					strResult = EntityUtils.toString(httpResponse.getEntity()); // 取出回應字串
					return strResult;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public static class sendPostRunnable implements Runnable {

		// 要發送的POST內容
		String[] bfstrs;
		String[] bfstrFs;
		String uriAPI = null;
		int work = 0;
		Context context = null;

		// 建構元，謹傳入要發送的POST內容;
		public sendPostRunnable(Context context, String strs, String strFs,
				String uri, int work) {
			String[] bfstrs = strs.split(";");
			String[] bfstrFs = strFs.split(";");

			this.bfstrs = bfstrs;
			this.bfstrFs = bfstrFs;
			this.uriAPI = uri;
			this.context = context;
			this.work = work;
		}

		@Override
		public void run() {

			String result = sendPostDataToInternet(bfstrs, bfstrFs);

			// 宣告一個 Message 物件，用來向 UI Thread 溝通 , 標示此訊息
			mHandler.obtainMessage(1, result).sendToTarget();
		}

		// 必須重寫Handler 接收到訊息後要做的行為
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				String Hresult = "130101999999";
				String[] ServerUPD = null;
				String[] ClientUPD = null;
				switch (msg.what) {

				case 1:
					if (msg.obj instanceof String) {
						Hresult = (String) msg.obj;
					}
					if (Hresult != null)
					{
						// compare the server's update stamps with the local ones, table by table
						ServerUPD = Hresult.split(";");
						ClientUPD = Utilis.getIni(context, "SYS", "ALBUN", 9)
								.split(",");
						String mUid = Utilis.getIni(context, "SYS", "IMPORT", 2);
						String uriAPIpath = "http://"+Utilis.getIni(context, "SYS", "IMPORT", 1)+ "/" + Utilis.getIni(context, "SYS", "IMPORT", 2);
						if (ServerUPD.length == 9) {
							SQLiteDatabase sdb = Utilis.getDB(context);
							Cursor scs = null;
							for (int x = 0; x < ServerUPD.length; x++) {
								if (!ServerUPD[x].equalsIgnoreCase(ClientUPD[x])) {

									switch (x) {
									case 0:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_country_ninsert.php";
											scs = sdb.rawQuery(
													"select * from qc_country order by _ID",
													null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_country_download.php";
										}
										break;
									case 1:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_type_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_type order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_type_download.php";
										}
										break;
									case 2:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_color_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_color order by NO",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_color_download.php";
										}
										break;
									case 3:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_size_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_size order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_size_download.php";
										}
										break;
									case 4:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_defpri_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_defpri order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_defpri_download.php";
										}
										break;
									case 5:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_quality_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_quality order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_quality_download.php";
										}										
										break;
									case 6:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_wash_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_wash order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_wash_download.php";
										}									
										break;
									case 7:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_macc_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_macc order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_macc_download.php";
										}										
										break;
									case 8:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_ppri_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_ppri order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_ppri_download.php";
										}										
										break;
									}

									if (work == 0) {										
										mainTain_qc(context, scs, mUid, uriAPI);
									} else {
										download_qc(context, mUid,""+(x + 1),  ClientUPD[x], uriAPI);
										Utilis.putIni(context, "SYS", "ALBUN",
												ServerUPD[x], (x + 1)); // 寫入
									}

								}
							}
							if (scs != null) {
								scs.close();
							}
							sdb.close();
						}
					}
					break;
				}
			};
		};

		// 發送POST
		private String sendPostDataToInternet(String[] strs,
				String[] Fstrs) {
			HttpPost httpRequest = new HttpPost(uriAPI);

			// 將要傳遞的變數資料設置好
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String strResult;

			for (int x = 0; x < strs.length; x++) {
				params.add(new BasicNameValuePair(Fstrs[x], strs[x])); // 添加要傳遞的參數
			}

			try {

				HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8"); // 將請求體放入
				httpRequest.setEntity(httpentity);
				HttpClient httpclient = new DefaultHttpClient(); // HttpClient
				HttpResponse httpResponse = httpclient.execute(httpRequest); // 取得HTTP回應
				if (httpResponse.getStatusLine().getStatusCode() == 200) // 若狀態碼為200 ok
				{
					strResult = EntityUtils.toString(httpResponse.getEntity()); // 取出回應字串
					return strResult;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}
	}

	public static class sendPostRunnableQC implements Runnable {

		String uriAPI = null;
		int work = 0;
		String tableName = null;
		public ProgressDialog myDialog = null;
	}

	
}
