// Stand-in for the outside data layer's AccountBean (com.data.bean).
package com.data.bean;

public class AccountBean {
	public int id;
}
