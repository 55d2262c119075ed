/*
 * The social actions PeppermintSocialManager runs: a user-token request and logout.
 */
package com.daldavel.peppermint.socialextension;

public enum PeppermintSocialActionType {
	PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN,
	PEPPERMINT_SOCIAL_ACTION_LOGOUT
}
