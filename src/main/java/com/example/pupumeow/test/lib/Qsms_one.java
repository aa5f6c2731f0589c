/*
 * Reads a recipient list from a serialized file named in the launch intent, shows it as a
 * checkable list, and hands the checked addresses to an app that handles SMS or mailto intents.
 * onCreate parses the channel and calls readList, which leaves albun_list empty on any failure,
 * then finishes at once if no recipients were read. Row i of the list view is entry i of
 * albun_list; send and the select-all button rely on this when they read check states by index.
 * isEmail, set once in onCreate, decides which map key supplies the address and which intent is
 * built.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bulk SMS or e-mail to a recipient list (from QCustff, Qfactff, CustActivity). The bundle string
 * "Qsms" is "<list file>,sms" or "<list file>,email"; the file holds an ArrayList of HashMap
 * written with ObjectOutputStream (keys eno, ename, emobil, eemail, ebars, epics). The checked
 * recipients are handed to the phone's SMS or mail app through an intent.
 */
public class Qsms_one extends Activity {
	private ListView mListView;
	private EditText mEdSubject;
	private EditText mEdMessage;
	private List<HashMap<String, Object>> albun_list = new ArrayList<HashMap<String, Object>>();
	/** true for e-mail, false for SMS. */
	private boolean isEmail = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qsms_one);
		mListView = (ListView) findViewById(R.id.qsms_list);
		mEdSubject = (EditText) findViewById(R.id.qsms_subject);
		mEdMessage = (EditText) findViewById(R.id.qsms_message);

		// "path,channel": the channel follows the last comma.
		String qsms = getIntent().getExtras().getString("Qsms");
		// Splitting at the last comma lets the path itself contain commas: "a,b.dat,sms" gives
		// path "a,b.dat" and channel sms.
		String myFilePath = qsms.substring(0, qsms.lastIndexOf(","));
		isEmail = qsms.substring(qsms.lastIndexOf(",") + 1).trim().equalsIgnoreCase("email");
		readList(myFilePath);
		if (albun_list.size() == 0) {
			Toast.makeText(this, getString(R.string.qsms_empty), Toast.LENGTH_SHORT).show();
			// The return skips the rest of the setup after finish.
			finish();
			return;
		}

		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < albun_list.size(); i++) {
			HashMap<String, Object> map = albun_list.get(i);
			rows.add(getValue(map, "ename") + " (" + getValue(map, "eno") + ")  "
					+ (isEmail ? getValue(map, "eemail") : getValue(map, "emobil")));
		}
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
		// Everyone on the list starts checked: the callers already chose them.
		for (int i = 0; i < rows.size(); i++) mListView.setItemChecked(i, true);

		if (isEmail) {
			((TextView) findViewById(R.id.qsms_title)).setText(getString(R.string.qsms_title_email) + " (" + rows.size() + ")");
			// The subject starts as the USER COMPANY 1 setting; SMS has no subject, so the field
			// is hidden in the other branch.
			mEdSubject.setText(Utilis.getIni(this, "USER", "COMPANY", 1));
		} else {
			((TextView) findViewById(R.id.qsms_title)).setText(getString(R.string.qsms_title_sms) + " (" + rows.size() + ")");
			mEdSubject.setVisibility(View.GONE);
		}

		((Button) findViewById(R.id.btn_qsms_all)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_qsms_send)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_qsms_exit)).setOnClickListener(new MainClick());
	}

	/**
	 * Missing keys give an empty string, and values are trimmed, so blank addresses show as length
	 * 0 in send.
	 */
	private static String getValue(HashMap<String, Object> map, String key) {
		Object o = map.get(key);
		return (o == null) ? "" : o.toString().trim();
	}

	/** Reads the serialized list; only java.lang/java.util classes are accepted, as in Mkqr. */
	@SuppressWarnings("unchecked")
	private void readList(String myFilePath) {
		try {
			FileInputStream istream = new FileInputStream(myFilePath);
			ObjectInputStream br = new ObjectInputStream(istream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Array names are reduced to their element type: "[Ljava.util.HashMap;"
					// becomes "java.util.HashMap". A primitive array such as "[I" reduces to the
					// single letter "I", which the length check lets through.
					String n = desc.getName();
					while (n.startsWith("[")) n = n.substring(1);
					if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
					if (n.length() > 1 && !n.startsWith("java.lang.") && !n.startsWith("java.util.")) {
						// Any class outside java.lang and java.util stops deserialization. The
						// catch below turns that into an empty list.
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}
			};
			// A file holding some other object fails this cast, and that also ends in the empty
			// list.
			albun_list = (List<HashMap<String, Object>>) br.readObject();
			br.close();
			istream.close();
		} catch (Exception e) {
			e.printStackTrace();
			albun_list = new ArrayList<HashMap<String, Object>>();
		}
		// readObject can return null when null was what got written.
		if (albun_list == null) albun_list = new ArrayList<HashMap<String, Object>>();
	}

	private void send() {
		ArrayList<String> to = new ArrayList<String>();
		for (int i = 0; i < albun_list.size(); i++) {
			if (mListView.isItemChecked(i)) {
				String addr = getValue(albun_list.get(i), isEmail ? "eemail" : "emobil");
				// Checked entries with no address are skipped, so fewer recipients can be sent
				// than are checked.
				if (addr.length() > 0) to.add(addr);
			}
		}
		if (to.size() == 0) {
			Toast.makeText(this, getString(R.string.qsms_none), Toast.LENGTH_SHORT).show();
			return;
		}
		String message = mEdMessage.getText().toString();
		Intent intent;
		if (isEmail) {
			// With mailto: and no address in the URI, the recipients go in EXTRA_EMAIL instead.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[to.size()]));
			intent.putExtra(Intent.EXTRA_SUBJECT, mEdSubject.getText().toString());
			intent.putExtra(Intent.EXTRA_TEXT, message);
		} else {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < to.size(); i++) {
				// The numbers are joined with ";" in the smsto URI: "A", "B" becomes "smsto:A;B".
				if (i > 0) buf.append(";");
				buf.append(to.get(i));
			}
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + buf.toString()));
			intent.putExtra("sms_body", message);
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.qsms_noapp), Toast.LENGTH_SHORT).show();
		}
	}

	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(Qsms_one.this);
			if (id == R.id.btn_qsms_all) {
				// Checks everyone, or clears all when everyone is already checked.
				boolean all = true;
				for (int i = 0; i < albun_list.size(); i++) {
					if (!mListView.isItemChecked(i)) {
						all = false;
						break;
					}
				}
				// If every row was checked, all rows are cleared; otherwise all rows are checked.
				for (int i = 0; i < albun_list.size(); i++) mListView.setItemChecked(i, !all);
			} else if (id == R.id.btn_qsms_send) {
				send();
			} else if (id == R.id.btn_qsms_exit) {
				finish();
			}
		}
	}
}
