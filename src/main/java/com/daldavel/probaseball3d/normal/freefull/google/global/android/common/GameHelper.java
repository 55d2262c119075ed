package com.daldavel.probaseball3d.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;

/**
 * The main activity's Play Games helper: the sign-in the player starts and its result to both
 * listeners, and the achievement, leaderboard, event and quest calls, made only while signed in.
 */
public class GameHelper
{
	public interface ApiResultListener
	{
		void onApiResult(int param);
	}

	public interface GameHelperListener
	{
		void onSignInSucceeded();
		void onSignInFailed();
	}

	// The codes UnityPlayerActivity.onApiResult handles.
	static final int API_RESULT_SIGN_IN_SUCCEEDED = 1;
	static final int API_RESULT_SIGN_IN_FAILED = 2;

	// Request code of the sign-in screen, apart from the activity's REQUEST_ACTIVITY_* codes.
	static final int RC_SIGN_IN = 9001;

	private static final String TAG = "GameHelper";

	private final Activity mActivity;
	private GamesClient mGamesClient = null;
	private GameHelperListener mListener = null;
	private ApiResultListener mApiResultListener = null;
	private Quest mCompletedQuest = null;

	// clientsToUse picks among the Play services clients; the stand-in offers the games client only.
	public GameHelper(Activity activity, int clientsToUse)
	{
		mActivity = activity;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		mGamesClient = new GamesClient();
	}

	public void setConnectOnStart(boolean connectOnStart)
	{
		// Nothing to switch: the activity does not forward onStart here, so a sign-in only ever
		// starts from beginUserInitiatedSignIn.
	}

	public void setApiResultListener(ApiResultListener listener)
	{
		mApiResultListener = listener;
	}

	// Opens the sign-in screen; its answer arrives in onActivityResult. Already signed in, the
	// success is reported again at once.
	public void beginUserInitiatedSignIn()
	{
		if (isSignedIn())
		{
			notifySignIn(true);
			return;
		}
		mActivity.startActivityForResult(mGamesClient.getSignInIntent(), RC_SIGN_IN);
	}

	public void signOut()
	{
		if (signedIn("signOut"))
			mGamesClient.signOut();
	}

	public boolean isSignedIn()
	{
		return mGamesClient != null && mGamesClient.isConnected();
	}

	// Only the sign-in screen's answer matters here: confirmed signs in, anything else fails.
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != RC_SIGN_IN)
			return;
		if (resultCode == Activity.RESULT_OK)
			mGamesClient.connect();
		notifySignIn(resultCode == Activity.RESULT_OK);
	}

	private void notifySignIn(boolean succeeded)
	{
		debugLog("sign-in " + (succeeded ? "succeeded" : "failed"));
		if (succeeded)
			mListener.onSignInSucceeded();
		else
			mListener.onSignInFailed();
		mApiResultListener.onApiResult(succeeded ? API_RESULT_SIGN_IN_SUCCEEDED : API_RESULT_SIGN_IN_FAILED);
	}

	private boolean signedIn(String call)
	{
		if (!isSignedIn())
			debugLog(call + " skipped: not signed in");
		return isSignedIn();
	}

	public void showAchievements()
	{
		if (signedIn("showAchievements"))
			mActivity.startActivityForResult(mGamesClient.getAchievementsIntent(), UnityPlayerActivity.REQUEST_ACTIVITY_ACHIEVEMENTS);
	}

	public void unlockAchievement(String achievementId)
	{
		if (signedIn("unlockAchievement"))
			mGamesClient.unlockAchievement(achievementId);
	}

	public void setAchivementSteps(String achievementId, int numSteps)
	{
		if (signedIn("setAchivementSteps"))
			mGamesClient.setAchievementSteps(achievementId, numSteps);
	}

	public void showLeaderBoard()
	{
		if (signedIn("showLeaderBoard"))
			mActivity.startActivityForResult(mGamesClient.getAllLeaderboardsIntent(), UnityPlayerActivity.REQUEST_ACTIVITY_LEDERBOARD);
	}

	public void submitScore(String leaderboardId, long score)
	{
		if (signedIn("submitScore"))
			mGamesClient.submitScore(leaderboardId, score);
	}

	public void incrementEvent(String eventId, int amount)
	{
		if (signedIn("incrementEvent"))
			mGamesClient.incrementEvent(eventId, amount);
	}

	public void showQuests()
	{
		if (signedIn("showQuests"))
			mActivity.startActivityForResult(mGamesClient.getQuestsIntent(), UnityPlayerActivity.REQUEST_ACTIVITY_QUESTS);
	}

	public void registerQuestUpdateListener(QuestUpdateListener listener)
	{
		if (signedIn("registerQuestUpdateListener"))
			mGamesClient.registerQuestUpdateListener(listener);
	}

	// Keeps the completed quest until QuestClear claims its reward.
	public void onQuestCompleted(Quest quest)
	{
		debugLog("Quest completed: " + quest.getQuestId());
		mCompletedQuest = quest;
	}

	// Claims the reward of the kept quest's current milestone, once.
	public void QuestClear()
	{
		if (mCompletedQuest == null)
		{
			debugLog("QuestClear skipped: no completed quest");
			return;
		}
		if (signedIn("QuestClear"))
		{
			mGamesClient.claimQuest(mCompletedQuest.getQuestId(), mCompletedQuest.getCurrentMilestoneId());
			mCompletedQuest = null;
		}
	}

	public void debugLog(String message)
	{
		Log.d(TAG, message);
	}
}
