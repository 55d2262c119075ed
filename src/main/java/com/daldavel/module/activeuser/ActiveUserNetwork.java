package com.daldavel.module.activeuser;

import org.json.JSONObject;

import java.util.List;

/**
 * The notice data received from the active-user server, as ActiveUserUpdateDialog reads it. A
 * remaining_time of 0 or more is a maintenance notice with that many seconds left, a negative one
 * an update notice. Each entry of buttonListInfo has the keys url, button and action.
 */
public class ActiveUserNetwork {
	public static class ReceivedConfigurationData {
		public int remaining_time;
		public int notice_action;
		public String notice_title;
		public String notice_message;
		public String notice_button;
		public String notice_url;
		public List<JSONObject> buttonListInfo;
	}
	
	/** The get-notice answer carries the same fields as the configuration answer. */
	public static class ReceivedGetNoticeData extends ReceivedConfigurationData {
	}
}
