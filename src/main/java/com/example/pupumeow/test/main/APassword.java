package com.example.pupumeow.test.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.Utilis;

/**
 * Password gate. MainMenu starts it when the preference password_preference is set, and
 * ManageItem starts it for result (request 1001) on widget launches. It answers RESULT_OK only
 * when the typed text equals password_preference; a wrong one is reported and the screen stays.
 * Cancel or Back answers RESULT_CANCELED.
 */
public class APassword extends Activity {
	private EditText edtPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apassword);
		// Anything but a matching password leaves the caller with RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		((Button) findViewById(R.id.btn_pass_ok)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_pass_cancel)).setOnClickListener(new MainClick());
		edtPassword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					checkPassword();
					return true;
				}
				return false;
			}
		});
	}

	private void checkPassword() {
		String pass = Utilis.getStringSet(this, "password_preference", "");
		String input = edtPassword.getText().toString();
		if (pass != null && pass.equals(input)) {
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, getString(R.string.pass_wrong), Toast.LENGTH_SHORT).show();
			edtPassword.setText("");
		}
	}

	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(APassword.this);
			if (id == R.id.btn_pass_ok) {
				checkPassword();
			} else if (id == R.id.btn_pass_cancel) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
}
