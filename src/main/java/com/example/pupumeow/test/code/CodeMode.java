/*
 * Integer constants that name nine code categories, numbered zero to eight.
 */
package com.example.pupumeow.test.code;

public interface CodeMode {
	static final int COUNTRY = 0;
	static final int CATEGORY = 1;
	static final int COLOR = 2;
	static final int SIZE = 3;
	static final int PRICING = 4;
	static final int ELEMENTS = 5;
	static final int WASHING = 6;
	static final int MACC = 7;
	static final int PPRI = 8;
}
