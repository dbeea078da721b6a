package com.velnotra.saltlakecomiccon.model;

import java.io.Serializable;

/**
 * One question and its answer.
 */
public class FAQ implements Serializable {

	private String q;
	private String a;

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}
}
