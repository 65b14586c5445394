package com.draletro.lyricsfinder;

/** A row of MenuAdapter: the label it shows. */
public class Rinfo {
	private String s;

	public Rinfo(String s) {
		this.s = s;
	}

	public String getS() {
		return s;
	}
}
