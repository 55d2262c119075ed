package com.daldavel.peppermint.socialextension;

public class PeppermintSocialAction {
	/** The name of a social action, as it goes into the "type" of its callback's JSON. */
	public static String nameFromType(PeppermintSocialActionType type) {
		switch (type) {
			case PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN:
				return "social/requestUserToken";
			case PEPPERMINT_SOCIAL_ACTION_LOGOUT:
				return "social/logout";
			default:
				return null;
		}
	}
}
