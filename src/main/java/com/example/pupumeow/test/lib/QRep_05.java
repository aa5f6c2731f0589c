/*
 * Shows one month of clock records for one employee as a two-column list (days 1 to 16 on the
 * left, 17 to month end on the right) and can print that list on a networked label printer. On
 * resume, and after the month or employee changes, chkMode rebuilds sixteen placeholder rows and
 * then getGroupData fills them. It fills them either from a local SQLite query on qemp, or by
 * posting the query to a server on a background thread whose reply is applied by mHandlerQRC_02.
 * Both paths write into ReportAdapter.mList by day number. MainClick handles employee choice,
 * month stepping, exit and printing.
 */
package com.example.pupumeow.test.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QRep_05 extends Activity {
	/**
	 * Message code cloudClock uses to hand the server reply to mHandlerQRC_02, which ignores any
	 * other code.
	 */
	protected static final int REFRESH_DATA = 1;
	/**
	 * Nine company settings copied in onCreate from the comma-split USER/COMPANY setting; printing
	 * shows entry 0 as header text and uses entry 8 to choose between a text header and an image
	 * header.
	 */
	private static final String compStr[] = { "", "", "", "", "", "", "", "", "" };
	/**
	 * Indexed by Calendar.DAY_OF_WEEK modulo 7, where Sunday is 1 and Saturday is 7, so index 0 is
	 * Saturday and index 1 is Sunday.
	 */
	private static final String WeekStr[] = { "(六)", "(日)", "(一)", "(二)", "(三)", "(四)", "(五)", "(六)" };
	int Wwidth, Wheight;
	ReportAdapter mAdapter = null;
	ListView mListView = null;
	TextView mTextDuration = null;
	private String[] list;
	private int mRestoreChoice = 0;
	StringBuffer bfstr = new StringBuffer();
	StringBuffer bfstrF = new StringBuffer();
	String mWho = "";
	String mWhoName = "";
	/**
	 * Directory under external storage where the print command file cwbuyer_barprint.txt is
	 * written before it is sent.
	 */
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
	String uriAPI = null;
	public ProgressDialog myDialog = null;
	String[] bttns;
	String mEndDay = null, mStartDay = null, SQLday = null;
	int Wday = 0;
	String btns = null;
	ExpandableListView mExpandListView = null;
	int tableHeight = 30;
	int tabless = 6;
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrepclock);
		// The month range arrives as "start~end"; later code reads year, month and day at
		// character positions 0-4, 5-7 and 8-10 of these strings.
		String aaa[] = Utilis.getMonthDate().split("~");
		mStartDay = aaa[0];
		mEndDay = aaa[1];
		mWho = this.getIntent().getStringExtra("WHO");
		mWhoName = this.getIntent().getStringExtra("WHONAME");
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((TextView) findViewById(R.id.text_duration)).setOnClickListener(new MainClick());
		((TextView) findViewById(R.id.text_duration)).setText(mWho + "/" + mWhoName);
		((TextView) findViewById(R.id.text_momday)).setText(mStartDay.substring(0, 7));
		((Button) findViewById(R.id.btn_rprint)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_rexit)).setOnClickListener(new MainClick());
		mListView = (ListView) findViewById(R.id.list_clockitem);
		mAdapter = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);
		// The limit -1 keeps trailing empty fields, so the nine-slot copy below still finds index
		// 8 when the last settings are blank; fewer than nine fields would throw.
		aaa = Utilis.getIni(this, "USER", "COMPANY", 9).split(",", -1);
		for (int x = 0; x <= 8; x++) {
			compStr[x] = aaa[x];
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		chkMode();
	}

	/**
	 * 主要取得需帶回的值
	 */
	public void getGroupData(Context con, String fd, String ed, String cus, String inv) {
		SQLiteDatabase db;
		// Dates may use slashes, but qemp MOBIL values are matched with dashes, so both bounds are
		// normalised; the first seven characters become the month prefix for the LIKE match.
		fd = (fd != null && fd.length() > 0) ? fd.replace("/", "-") : fd;
		ed = (ed != null && ed.length() > 0) ? ed.replace("/", "-") : ed;
		SQLday = fd.substring(0, 7);
		String SQL = "select * from qemp where QEMPID='" + mWho + "' and MOBIL like '" + SQLday + "%' order by MOBIL";
		// The server path is used only when a connection is available and IMPORT setting 3 is 1;
		// otherwise the local database is read.
		if (Utilis.haveInternet(this) && Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) == 1) {
			// The buffers are fields reused on every reload, so they are emptied first; bfstr
			// holds ';'-separated values and bfstrF the matching form keys, paired by position in
			// cloudClock.
			bfstr.delete(0, bfstr.toString().length());
			bfstrF.delete(0, bfstrF.toString().length());
			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(SQL);
			bfstrF.append("SQLADD");
			cloudClock(bfstr, bfstrF);
		} else {
			db = Utilis.getDB(con);
			try {
				// local query binds the values instead of concatenating them
				Cursor cs = db.rawQuery("select * from qemp where QEMPID=? and MOBIL like ? order by MOBIL",
						new String[] { String.valueOf(mWho), SQLday + "%" });
				if (cs != null && cs.getCount() > 0) {
					cs.moveToFirst();
					for (int xx = 0; xx < cs.getCount(); xx++) {
						// MOBIL holds the record date and characters 8-10 are the day. Days 17 and
						// later go to the right half of row day-17, so day 20 lands in row 3 right
						// and day 5 in row 4 left; this relies on chkMode having created all
						// sixteen rows first.
						int Di = Utilis.toInt(cs.getString(cs.getColumnIndex("MOBIL")).substring(8, 10));
						int DD = (Di > 16) ? Di - 17 : Di - 1;
						RepData data = mAdapter.mList.get(DD);
						if (Di > 16) {
							data.iRlu = cs.getString(cs.getColumnIndex("EMAIL"));
							data.iRld = cs.getString(cs.getColumnIndex("GMAIL"));
						} else {
							data.iLlu = cs.getString(cs.getColumnIndex("EMAIL"));
							data.iLld = cs.getString(cs.getColumnIndex("GMAIL"));
						}
						mAdapter.mList.set(DD, data);
						cs.moveToNext();
					}
				}
				cs.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Rows must exist before getGroupData runs, because both fill paths use mList.get by day and
	 * never add rows.
	 */
	private void chkMode() {
		((TextView) findViewById(R.id.text_momday)).setText(mStartDay.substring(0, 7));
		// The last day of the month decides which right-hand rows get a real day label; in a
		// 30-day month row 15 (day 31) keeps the "__:__" placeholder.
		int lastdayofmonth = Utilis.toInt(mEndDay.substring(8, 10));
		if (mAdapter.mList != null)
			mAdapter.mList.clear();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.valueOf(mStartDay.substring(0, 4)));
		calendar.set(Calendar.MONTH, Integer.valueOf(mStartDay.substring(5, 7)) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(mStartDay.substring(8, 10)));
		// Weekday of the first shown day. It increases by one per row, so the right label uses the
		// same value plus 16; if the 1st is a Sunday (1), day 17 gets (1+16)%7 = 3, Tuesday.
		Wday = calendar.get(Calendar.DAY_OF_WEEK);
		String RD;
		for (int d = 1; d < 17; d++) {
			RepData data = new RepData();
			RD = "00" + d;
			// "00" + d then the last two characters zero-pads the day, so 7 becomes "07".
			data.iLla = RD.substring(RD.length() - 2) + WeekStr[Wday % 7];
			data.iLlu = "__:__";
			data.iLld = "__:__";
			if (d + 16 <= lastdayofmonth) {
				RD = "00" + (d + 16);
				data.iRla = RD.substring(RD.length() - 2) + WeekStr[(Wday + 16) % 7];
			} else {
				data.iRla = "__:__";
			}
			data.iRlu = "__:__";
			data.iRld = "__:__";
			mAdapter.mList.add(data);
			Wday++;
		}
		// The local path has filled the rows by the time this notify runs; the server path fills
		// them later and notifies from the handler.
		getGroupData(this, mStartDay, mEndDay, null, null);
		mAdapter.notifyDataSetChanged();
	}

	private void cloudClock(StringBuffer bfstr, StringBuffer bfstrF) {
		// Values and keys are split on ';' and paired by index, so each value's position must
		// match its key's position in the two buffers.
		final String fields[] = bfstr.toString().split(";");
		final String fieldFs[] = bfstrF.toString().split(";");
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				try {
					// The server address and folder come from IMPORT settings 1 and 2; the request
					// is a UTF-8 form POST to qrepclock02.php made off the main thread.
					String uriH = "http://" + Utilis.getIni(QRep_05.this, "SYS", "IMPORT", 1) + File.separator + Utilis.getIni(QRep_05.this, "SYS", "IMPORT", 2) + File.separator;
					uriAPI = uriH + "qrepclock02.php";
					HttpPost httpRequest = new HttpPost(uriAPI);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					for (int x = 0; x < fields.length; x++) {
						params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
					}
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						// Only a 200 reply is passed on; other statuses and exceptions leave the
						// placeholder rows as they are, and the connection manager is shut down in
						// every case.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							mHandlerQRC_02.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		downloadThread.start();
	}

	/**
	 * Created with the activity, so it runs on the main thread, where touching mList and the
	 * adapter is allowed.
	 */
	Handler mHandlerQRC_02 = new Handler() {
		@Override
		@SuppressLint("LongLogTag")
		public void handleMessage(Message msg) {
			String Hresult = null;
			if (msg.what == QRep_05.REFRESH_DATA) {
				if (msg.obj instanceof String)
					Hresult = (String) msg.obj;
				if (Hresult != null) {
					Log.i("DOWNLOAD_6_mHandler_QEMP_CLOCK__00===", Hresult);
					int Di;
					String Lines[];
					// Records are separated by "SSSS\r\n" and the separator must appear after
					// index 2, so a reply with no records or only a short one is ignored.
					if (Hresult.indexOf("SSSS\r\n") > 2) {
						String[] Line = Hresult.split("SSSS\r\n");
						for (int j = 0; j < Line.length; j++) {
							// Within a record, field 3 is the date (day at characters 8-10) and
							// fields 4 and 6 are the two times; the row and half are chosen the
							// same way as in the local query.
							Lines = Line[j].split(";");
							if (!Lines[3].startsWith(SQLday))
								continue; // a late reply for a month no longer shown
							Di = Utilis.toInt(Lines[3].substring(8, 10));
							int DD = (Di > 16) ? Di - 17 : Di - 1;
							RepData data = mAdapter.mList.get(DD);
							if (Di > 16) {
								data.iRlu = Lines[4];
								data.iRld = Lines[6];
							} else {
								data.iLlu = Lines[4];
								data.iLld = Lines[6];
							}
							mAdapter.mList.set(DD, data);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	/**
	 * Holds the sixteen rows built by chkMode; each list row shows two days side by side.
	 */
	private class ReportAdapter extends BaseAdapter {
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		private LayoutInflater mInflater;

		public ReportAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public RepData getData(int Position) {
			return mList.get(Position);
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflated rows keep their six TextViews in a tagged ViewHolder, so recycled views
			// skip the findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_clock_rep1, null);
				holder = new ViewHolder();
				holder.text_lla = (TextView) convertView.findViewById(R.id.text_lla);
				holder.text_llu = (TextView) convertView.findViewById(R.id.text_llu);
				holder.text_lld = (TextView) convertView.findViewById(R.id.text_lld);
				holder.text_rla = (TextView) convertView.findViewById(R.id.text_rla);
				holder.text_rlu = (TextView) convertView.findViewById(R.id.text_rlu);
				holder.text_rld = (TextView) convertView.findViewById(R.id.text_rld);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("0.00");
			RepData data = mList.get(position);
			holder.text_lla.setText(data.iLla);
			holder.text_llu.setText(data.iLlu);
			holder.text_lld.setText(data.iLld);
			holder.text_rla.setText(data.iRla);
			holder.text_rlu.setText(data.iRlu);
			holder.text_rld.setText(data.iRld);
			return convertView;
		}

		private class ViewHolder {
			TextView text_lla;
			TextView text_llu;
			TextView text_lld;
			TextView text_rla;
			TextView text_rlu;
			TextView text_rld;
		}
	}

	/**
	 * The L fields are the left half (days 1 to 16) and the R fields the right half; la is the day
	 * label, lu the first time and ld the second time, shown and printed under the two time
	 * headings.
	 */
	public class RepData {
		public String iLla;
		public String iLlu;
		public String iLld;
		public String iRla;
		public String iRlu;
		public String iRld;
	}

	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_05.this);
			String sepa = "\r\n";
			StringBuffer sPrintB;
			int Loca;
			switch (id) {
			case R.id.text_duration:
				SQLiteDatabase db = Utilis.getDB(QRep_05.this);
				// Staff to choose from are the qcust rows with TR '40', each listed as
				// "CUSTNO/CUSTNAME"; nothing is shown when there are none.
				String mySqlBuf = "select CUSTNO,CUSTNAME from qcust where TR='40' order by CUSTNO";
				Cursor cs = db.rawQuery(mySqlBuf, null);
				if (cs.getCount() > 0) {
					Toast.makeText(QRep_05.this, "共有幾個櫃員:" + cs.getCount(), Toast.LENGTH_SHORT).show();
					cs.moveToFirst();
					list = new String[cs.getCount()];
					mRestoreChoice = 0;
					for (int i = 0; i < cs.getCount(); i++) {
						list[i] = cs.getString(0) + "/" + cs.getString(1);
						cs.moveToNext();
					}
					new AlertDialog.Builder(QRep_05.this).setTitle("請選擇一個櫃員,進入出勤查詢").setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							mRestoreChoice = item;
						}
					}).setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The chosen entry is split at its first '/' into id and name; Cancel
							// leaves the current employee and rows unchanged.
							mWho = list[mRestoreChoice].substring(0, list[mRestoreChoice].indexOf("/"));
							mWhoName = list[mRestoreChoice].substring(list[mRestoreChoice].indexOf("/") + 1);
							((TextView) findViewById(R.id.text_duration)).setText(mWho + "/" + mWhoName);
							chkMode();
						}
					}).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
				db.close();
				cs.close();
				break;
			case R.id.btn_prev_date:
				// The start moves one month and the end is recomputed as one month after the new
				// start, and then the rows are rebuilt.
				mStartDay = Utilis.addMonth(mStartDay, -1, true);
				mEndDay = Utilis.addMonth(mStartDay, 1);
				chkMode();
				break;
			case R.id.btn_next_date:
				mStartDay = Utilis.addMonth(mStartDay, 1, true);
				mEndDay = Utilis.addMonth(mStartDay, 1);
				chkMode();
				break;
			case R.id.btn_rexit:
				finish();
				break;
			case R.id.btn_rprint:
				sPrintB = new StringBuffer();
				// XXXX is a placeholder that is overwritten with the label length once all rows
				// are laid out.
				sPrintB.append("^QXXXX,0,0" + sepa);
				sPrintB.append("^W56" + sepa + "^H10" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0" + sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11"
						+ sepa + "~R20" + sepa + "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
				// Loca is the running vertical position in printer dots; each printed line adds
				// its height before the next one is placed.
				Loca = 0;
				Loca = Loca + 20;
				// When entry 8 is 0, the company name is printed as text and 70 dots are added;
				// otherwise an image header is placed and 230 dots are added.
				if (Utilis.toInt(compStr[8]) == 0) {
					Loca = Loca + 2;
					sPrintB.append("AZ,8," + Loca + ",2,2,0,0," + compStr[0] + sepa);
					Loca = Loca + 70;
				} else {
					Loca = Loca + 2;
					sPrintB.append("Y8," + Loca + ",STYLEKEY" + sepa);
					Loca = Loca + 230;
				}
				sPrintB.append("AZ,8," + Loca + ",1,2,0,0," + mWho + "/" + mWhoName + " " + ((TextView) findViewById(R.id.text_momday)).getText().toString() + " 打卡紀錄" + sepa);
				Loca = Loca + 23;
				sPrintB.append("AZ,8," + Loca + ",1,2,0,0,------------------------------------" + sepa);
				Loca = Loca + 50;
				sPrintB.append("AZ,8," + Loca + ",1,2,0,0," + "日    上班  下班  日    上班  下班" + sepa);
				Loca = Loca + 20;
				sPrintB.append("AZ,8," + Loca + ",1,2,0,0,------------------------------------" + sepa);
				// Each of the sixteen rows adds 55 dots (30 for the text, 25 for the rule); the
				// six columns sit at x 8, 80, 155, 223, 295 and 370.
				for (int xx = 0; xx < mAdapter.mList.size(); xx++) {
					RepData data = mAdapter.mList.get(xx);
					Loca = Loca + 30;
					sPrintB.append("AZ,8," + Loca + ",1,2,0,0," + data.iLla + sepa);
					sPrintB.append("AZ,80," + Loca + ",1,2,0,0," + data.iLlu + sepa);
					sPrintB.append("AZ,155," + Loca + ",1,2,0,0," + data.iLld + sepa);
					sPrintB.append("AZ,223," + Loca + ",1,2,0,0," + data.iRla + sepa);
					sPrintB.append("AZ,295," + Loca + ",1,2,0,0," + data.iRlu + sepa);
					sPrintB.append("AZ,370," + Loca + ",1,2,0,0," + data.iRld + sepa);
					Loca = Loca + 25;
					sPrintB.append("AZ,8," + Loca + ",1,2,0,0,------------------------------------" + sepa);
				}
				Loca = Loca + 110;
				sPrintB.append("AZ,20," + Loca + ",1,2,0,0,簽收人:____________________" + sepa);
				Loca = Loca + 60;
				sPrintB.append("E" + sepa);
				// Dots are converted to length units by dividing by 7.2 and padding to four
				// digits. With a text header: 20+2+70+23+50+20 = 185, plus 16×55 = 1065, plus
				// 110+60 = 1235, and 1235/7.2 truncates to 171, giving "0171".
				String lenS = "0000" + (int) ((Loca / 7.2));
				// Characters 2 to 5 are exactly the XXXX of the first line.
				sPrintB.replace(2, 6, lenS.substring(lenS.length() - 4, lenS.length()));
				String batchFile = myImportPath + File.separator + "cwbuyer_barprint.txt";
				File myFile = new File(batchFile);
				// An old file is deleted first, so the file holds only this print job.
				if (myFile.exists()) {
					myFile.delete();
				}
				try {
					BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
					if (sPrintB != null && sPrintB.toString().length() > 0) {
						bw.write(sPrintB.toString());
					}
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The printer address and port are BAR_IP settings 4 and 5; the connection attempt
				// waits at most 2000 ms.
				String SERVERIP = Utilis.getIni(QRep_05.this, "SYS", "BAR_IP", 4);
				int SERVERPORT = Utilis.toInt(Utilis.getIni(QRep_05.this, "SYS", "BAR_IP", 5));
				Socket socket = new Socket();
				try {
					int timeOut = 2000;
					Utilis.connect(socket, SERVERIP, SERVERPORT, timeOut);
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					SERVERIP = sPrintB.toString();
					// The command text is sent as Big5 bytes so that the Chinese headings reach
					// the printer in that encoding.
					byte[] data = new String(SERVERIP.getBytes("UTF8")).getBytes("BIG5");
					Utilis.write(out, data);
					socket.close();
					Toast.makeText(QRep_05.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
				} catch (UnknownHostException e1) {
					Toast.makeText(QRep_05.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
				} catch (SocketException e1) {
					Toast.makeText(QRep_05.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
				} catch (IOException e1) {
					Toast.makeText(QRep_05.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
				} finally {
					try {
						socket.close();
					} catch (IOException e2) {
					}
				}
				sPrintB.delete(0, sPrintB.toString().length());
				sPrintB.append("^QXXXX,0,0" + sepa);
				sPrintB.append("^W80" + sepa + "^H7" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0" + sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11"
						+ sepa + "~R20" + sepa + "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
				break;
			}
		}
	}
}
