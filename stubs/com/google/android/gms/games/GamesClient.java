package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.quest.QuestUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play Games services client (the service is not rebuilt here). Its screens
 * are plain intents that the caller starts for a result: the sign-in screen's answer comes back
 * through the caller's onActivityResult, RESULT_OK when the player confirms, and the caller then
 * connects. Every call that reaches the service is recorded in {@link #received} as
 * "method(arguments)", so that a run can read what was unlocked, submitted, incremented or
 * claimed. Calls that need a signed-in player throw while not connected, as the service does.
 */
public class GamesClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String ACTION_SHOW_QUESTS = "com.google.android.gms.games.SHOW_QUESTS";

	public static final List<String> received = new ArrayList<String>();

	private boolean connected = false;

	private static synchronized void record(String what) {
		received.add(what);
	}

	private void checkConnected() {
		if (!connected)
			throw new IllegalStateException("GamesClient is not connected");
	}

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}

	public void connect() {
		connected = true;
		record("connect");
	}

	public boolean isConnected() {
		return connected;
	}

	public void signOut() {
		checkConnected();
		connected = false;
		record("signOut");
	}

	public Intent getAchievementsIntent() {
		checkConnected();
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public void unlockAchievement(String achievementId) {
		checkConnected();
		record("unlockAchievement(" + achievementId + ")");
	}

	public void setAchievementSteps(String achievementId, int numSteps) {
		checkConnected();
		record("setAchievementSteps(" + achievementId + "," + numSteps + ")");
	}

	public Intent getAllLeaderboardsIntent() {
		checkConnected();
		return new Intent(ACTION_SHOW_LEADERBOARDS);
	}

	public void submitScore(String leaderboardId, long score) {
		checkConnected();
		record("submitScore(" + leaderboardId + "," + score + ")");
	}

	public void incrementEvent(String eventId, int amount) {
		checkConnected();
		record("incrementEvent(" + eventId + "," + amount + ")");
	}

	public Intent getQuestsIntent() {
		checkConnected();
		return new Intent(ACTION_SHOW_QUESTS);
	}

	public void registerQuestUpdateListener(QuestUpdateListener listener) {
		checkConnected();
		record("registerQuestUpdateListener(" + listener.getClass().getSimpleName() + ")");
	}

	public void claimQuest(String questId, String milestoneId) {
		checkConnected();
		record("claimQuest(" + questId + "," + milestoneId + ")");
	}
}
