/*
 * Login response adding user id, real name and sex; also Serializable.
 */
package com.normero.wordstonehd.app.model;

import java.io.Serializable;

public class LoginResult extends BaseModel implements Serializable{

	public String userId;
	public String realName;
	public String sex;

}
