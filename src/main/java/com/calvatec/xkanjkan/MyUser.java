package com.calvatec.xkanjkan;

import com.selrivo.UserItem;

/**
 * The user of a third-party login: the saved signed-in user with id, photo path and nick name.
 */
public class MyUser extends UserItem {

	public MyUser(String id, String path, String nickName) {
		super();
		readAllValueHistory();	// the user the login just saved
		setUserIdx(id == null ? "" : id);
		setUserPhoto(path == null ? "" : path);
		setUserName(nickName == null ? "" : nickName);
	}
}
