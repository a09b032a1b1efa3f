/*
 * Serializable row of six strings: id, mingcheng, nianlin, riqi, gone and daxian. Every field
 * except daxian has a getter and a setter. daxian can be set, but this class has no getter for it.
 */
package com.zendetix.listfate.base.entity;

import java.io.Serializable;

public class TenYearInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Text, like every field here; each setter stores its argument unchanged.
	 */
	private String id;
	private String mingcheng;
	private String nianlin;
	private String riqi;
	private String gone;
	private String daxian;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMingcheng() {
		return mingcheng;
	}

	public void setMingcheng(String mingcheng) {
		this.mingcheng = mingcheng;
	}

	public String getNianlin() {
		return nianlin;
	}

	public void setNianlin(String nianlin) {
		this.nianlin = nianlin;
	}

	public String getRiqi() {
		return riqi;
	}

	public void setRiqi(String riqi) {
		this.riqi = riqi;
	}

	public String getGone() {
		return gone;
	}

	public void setGone(String gone) {
		this.gone = gone;
	}

	public void setDaxian(String daxian) {
		this.daxian = daxian;
	}
}
