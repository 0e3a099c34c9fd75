/*
 * Plain holder for two string values, read and written only through its getters and setters; both
 * start as null.
 */
package com.cyraria.andriod.model;

public class LotteryNumber {
	private String win_client;
	private String client_num;
	public String getWin_client() {
		return win_client;
	}
	public void setWin_client(String winclient) {
		win_client = winclient;
	}
	public String getClient_num() {
		return client_num;
	}
	public void setClient_num(String clientnum) {
		client_num = clientnum;
	}
}
