package com.example.pupumeow.test.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.pupumeow.test.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Keypad calculator bound to an inflated R.layout.dlg_computer view.
 * The expression is kept in the TextView R.id.text_print (digits and the operators + - × ÷);
 * every Button in the view is a key, told apart by its label:
 * 0-9, 00, ".", "+", "-", "×", "÷", "=", "C" (clear) and "←" (backspace), as dlg_computer labels them.
 * Callers read text_print after resultNumber(): an operator left past the first character means
 * the expression did not resolve.
 */
public class Calculator {
	private static final int MAX_LENGTH = 24;

	private TextView mPrint;
	/** true: the next digit replaces what is shown (a value passed in, a result, or a clear). */
	private boolean mNewInput = true;

	public Calculator(Context context, View root) {
		mPrint = (TextView) root.findViewById(R.id.text_print);
		bindKeys(root);
	}

	/** Evaluates the expression shown and replaces it with the result; an unfinished one stays as it is. */
	public void resultNumber() {
		if (mPrint == null)
			return;
		String result = evaluate(mPrint.getText().toString());
		if (result != null)
			mPrint.setText(result);
		mNewInput = true;
	}

	/** Clears the display to 0; the next digit starts a new number. */
	public void clear() {
		if (mPrint != null)
			mPrint.setText("0");
		mNewInput = true;
	}

	private void bindKeys(View v) {
		if (v == null || v == mPrint)
			return;
		if (v instanceof Button) {
			final String key = keyOf(((Button) v).getText().toString());
			if (key != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						press(key);
					}
				});
			}
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				bindKeys(group.getChildAt(i));
		}
	}

	/** Maps a button label to its key, or null when the button is not a calculator key. */
	private static String keyOf(String label) {
		if (label == null)
			return null;
		String s = label.trim();
		if (s.matches("[0-9]|00|[.+\\-×÷=C]"))
			return s;
		if (s.equals("←"))
			return "B";
		return null;
	}

	private static boolean isOperator(char c) {
		return c == '+' || c == '-' || c == '×' || c == '÷';
	}

	/** Applies one key press to the display. */
	void press(String key) {
		if (mPrint == null)
			return;
		String text = mPrint.getText().toString();
		if (key.equals("C")) {
			clear();
			return;
		}
		if (key.equals("=")) {
			resultNumber();
			return;
		}
		if (key.equals("B")) {
			if (text.length() > 0)
				text = text.substring(0, text.length() - 1);
			if (text.length() == 0 || text.equals("-")) {
				mPrint.setText("0");
				mNewInput = true;
			} else {
				mPrint.setText(text);
				mNewInput = false;
			}
			return;
		}
		if (isOperator(key.charAt(0))) {
			if (text.length() == 0 || (mNewInput && text.equals("0"))) {
				// Only a minus sign can start an expression.
				if (key.equals("-"))
					mPrint.setText("-");
				mNewInput = false;
				return;
			}
			char last = text.charAt(text.length() - 1);
			if (isOperator(last)) {
				if (text.length() == 1)
					return; // a lone leading minus stays
				text = text.substring(0, text.length() - 1);
			} else if (last == '.') {
				text = text.substring(0, text.length() - 1);
			}
			if (text.length() < MAX_LENGTH)
				mPrint.setText(text + key);
			mNewInput = false;
			return;
		}
		// a digit, "00" or "."
		if (mNewInput) {
			text = "";
			mNewInput = false;
		}
		int start = 0;
		for (int i = text.length() - 1; i >= 0; i--) {
			if (isOperator(text.charAt(i))) {
				start = i + 1;
				break;
			}
		}
		String number = text.substring(start);
		if (key.equals(".")) {
			if (number.indexOf('.') >= 0)
				return;
			key = (number.length() == 0) ? "0." : ".";
		} else if (number.equals("0")) {
			// no leading zeros: "0" followed by a digit becomes that digit
			text = text.substring(0, text.length() - 1);
			if (key.equals("00"))
				key = "0";
		} else if (number.length() == 0 && key.equals("00")) {
			key = "0";
		}
		if (text.length() + key.length() <= MAX_LENGTH)
			mPrint.setText(text + key);
	}

	/**
	 * Evaluates "a op b op c ..." with × and ÷ before + and -. A leading minus belongs to the first
	 * number. Returns null when the text is not a complete expression; a division by zero gives "0".
	 */
	static String evaluate(String text) {
		if (text == null)
			return null;
		String s = text.trim().replace(",", "");
		if (s.length() == 0)
			return null;
		ArrayList<Double> numbers = new ArrayList<Double>();
		ArrayList<Character> ops = new ArrayList<Character>();
		int i = 0;
		while (i < s.length()) {
			int start = i;
			if (numbers.isEmpty() && s.charAt(i) == '-')
				i++;
			while (i < s.length() && !isOperator(s.charAt(i)))
				i++;
			String part = s.substring(start, i);
			if (part.length() == 0 || part.equals("-"))
				return null;
			try {
				numbers.add(Double.valueOf(part));
			} catch (NumberFormatException e) {
				return null;
			}
			if (i < s.length()) {
				ops.add(s.charAt(i));
				i++;
				if (i >= s.length())
					return null; // ends with an operator
			}
		}
		// × and ÷ first
		ArrayList<Double> terms = new ArrayList<Double>();
		ArrayList<Character> addOps = new ArrayList<Character>();
		double current = numbers.get(0);
		for (int k = 0; k < ops.size(); k++) {
			char op = ops.get(k);
			double next = numbers.get(k + 1);
			if (op == '×') {
				current = current * next;
			} else if (op == '÷') {
				if (next == 0)
					return "0";
				current = current / next;
			} else {
				terms.add(current);
				addOps.add(op);
				current = next;
			}
		}
		terms.add(current);
		double value = terms.get(0);
		for (int k = 0; k < addOps.size(); k++) {
			if (addOps.get(k) == '+')
				value += terms.get(k + 1);
			else
				value -= terms.get(k + 1);
		}
		if (Double.isNaN(value) || Double.isInfinite(value))
			return "0";
		if (value == 0)
			value = 0; // no "-0"
		return new DecimalFormat("0.####", new DecimalFormatSymbols(Locale.US)).format(value);
	}
}
