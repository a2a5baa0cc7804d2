/*
 * Bag of public configuration values with built-in defaults, which callers read and overwrite
 * directly.
 */
package com.elritia.fm.model.obj;

import java.util.ArrayList;
import java.util.List;

public class Extra {
	/**
	 * br is the only field with no default and reads null until assigned.
	 */
	public String br;
	/** 区域投放，1开启，0关闭*/
	public int locationOn = 1;
	/** 广告背景色*/
	public String bgColor = "000000";
	/** 字体色*/
	public String textColor = "FFFFFF";
	
	public int cycleTime = 30;
	public int transition = 6;
	public int improveClick = 1;
	/** 时间戳*/
	public String timestamp = "";
	/** 版本号*/
	public int version = 0;
	/** 包名*/
	public String packageName = "";
	/** SDK版本*/
	public int SDKversion = 0;
	public int adFirst = 0;
	public int closeAdOn = 0;
	public String rate = "";
	public boolean cl = true;
	public int ach = 0;
	/** 动画效果*/
	public int transitionResult = 0;
	public int ib = 1;
	public int insc = 30;
	public int bai = 1;
	public int cn = 1;
	/** js地址*/
	public List js_url = new ArrayList();
}
