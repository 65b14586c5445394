package com.draletro.lyricsfinder;

/** A row of MenuAdapter: the label it shows. */
public class Rinfo {
	private String label;

	public Rinfo(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
