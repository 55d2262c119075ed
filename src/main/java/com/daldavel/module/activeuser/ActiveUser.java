package com.daldavel.module.activeuser;

/**
 * Active-user module: the popup states and the callback through which ActiveUserUpdateDialog
 * reports them.
 */
public class ActiveUser {
	public enum POPUP_STATE {
		CLOSE
	}
	
	public interface NoticeShowPopupCBWithData {
		public void noticeShowPopupCBWithData(POPUP_STATE state);
	}
}
