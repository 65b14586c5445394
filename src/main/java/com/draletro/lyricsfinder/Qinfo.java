package com.draletro.lyricsfinder;

/** A row of FileAdapter or ResultAdapter: the header it shows. */
public class Qinfo {
	private String header;

	public Qinfo(String header) {
		this.header = header;
	}

	public String getHeader() {
		return header;
	}
}
