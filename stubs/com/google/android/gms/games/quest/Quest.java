package com.google.android.gms.games.quest;

/**
 * Stand-in for a Google Play Games quest (the service is not rebuilt here): its id and the id of
 * its current milestone, whose reward a claim asks for.
 */
public class Quest {
	private final String questId;
	private final String currentMilestoneId;

	public Quest(String questId, String currentMilestoneId) {
		this.questId = questId;
		this.currentMilestoneId = currentMilestoneId;
	}

	public String getQuestId() {
		return questId;
	}

	public String getCurrentMilestoneId() {
		return currentMilestoneId;
	}
}
