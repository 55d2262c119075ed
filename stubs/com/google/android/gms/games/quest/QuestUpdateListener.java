package com.google.android.gms.games.quest;

/**
 * Stand-in for Google Play Games' quest listener (the service is not rebuilt here): told when the
 * player completes a quest.
 */
public interface QuestUpdateListener {
	void onQuestCompleted(Quest quest);
}
