/*
 * Tests the Play Games flow of UnityPlayerActivity. logIn starts a sign-in screen whose result
 * decides success or failure. While signed in, the activity opens the achievement, leaderboard and
 * quest screens and passes calls on to GamesClient. launch clears UnityPlayer.received and
 * GamesClient.received, so each test compares only the calls it caused. Calls made while signed
 * out reach nothing, except a completed quest, which is held and claimed after the next sign-in.
 */
package com.daldavel.probaseball3d.normal.freefull.google.global.android.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.quest.Quest;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
	private UnityPlayerActivity a;

	@Before
	public void launch() {
		a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// The splash is started first, so it is taken off the queue before the tests look for
		// their own screens.
		shadowOf(a).getNextStartedActivityForResult(); // the splash
		UnityPlayer.received.clear();
		GamesClient.received.clear();
	}

	// Unity's logIn opens the sign-in screen; the player's answer comes back as its result.
	private void logIn(int answer) {
		a.logIn();
		ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(GamesClient.ACTION_SIGN_IN, screen.intent.getAction());
		shadowOf(a).receiveResult(screen.intent, answer, null);
	}

	private void assertScreen(String action, int requestCode) {
		ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, screen.intent.getAction());
		assertEquals(requestCode, screen.requestCode);
	}

	@Test
	public void confirmedSignInReachesUnityAndSignOutEndsIt() {
		logIn(Activity.RESULT_OK);
		assertTrue(a.isLogined());
		assertEquals(Arrays.asList("C2SModuleManage.OnGameCenterLoginSuccess()"), UnityPlayer.received);
		assertEquals(Arrays.asList("connect", "registerQuestUpdateListener(UnityPlayerActivity)"), GamesClient.received);
		a.logOut();
		assertFalse(a.isLogined());
	}

	@Test
	public void cancelledSignInReportsFailure() {
		logIn(Activity.RESULT_CANCELED);
		assertFalse(a.isLogined());
		assertEquals(Arrays.asList("C2SModuleManage.OnGameCenterLoginFail()"), UnityPlayer.received);
		assertTrue(GamesClient.received.isEmpty());
	}

	@Test
	public void signedInPlayerUnlocksSubmitsIncrementsAndClaimsQuest() {
		logIn(Activity.RESULT_OK);
		// Cleared after sign-in, so the connect and listener calls are left out of the compared
		// list.
		GamesClient.received.clear();
		a.showAchievements();
		assertScreen(GamesClient.ACTION_SHOW_ACHIEVEMENTS, UnityPlayerActivity.REQUEST_ACTIVITY_ACHIEVEMENTS);
		a.unlockAchievement("ach1");
		a.setAchivementSteps("ach2", 5);
		a.showLeaderBoard();
		assertScreen(GamesClient.ACTION_SHOW_LEADERBOARDS, UnityPlayerActivity.REQUEST_ACTIVITY_LEDERBOARD);
		a.incrementScore("lb1", 1234L);
		a.incrementEvent("ev1", 2);
		a.showQuests();
		assertScreen(GamesClient.ACTION_SHOW_QUESTS, UnityPlayerActivity.REQUEST_ACTIVITY_QUESTS);
		a.onQuestCompleted(new Quest("q1", "m1"));
		// QuestClear runs twice, yet claimQuest appears once, so a held quest is claimed only
		// once.
		a.QuestClear();
		a.QuestClear();
		assertEquals(Arrays.asList("unlockAchievement(ach1)", "setAchievementSteps(ach2,5)", "submitScore(lb1,1234)",
				"incrementEvent(ev1,2)", "claimQuest(q1,m1)"), GamesClient.received);
	}

	@Test
	public void nothingReachesPlayGamesWhileSignedOut() {
		a.onQuestCompleted(new Quest("q1", "m1"));
		a.showAchievements();
		a.showLeaderBoard();
		a.showQuests();
		a.unlockAchievement("ach1");
		a.setAchivementSteps("ach2", 5);
		a.incrementScore("lb1", 1L);
		a.incrementEvent("ev1", 1);
		a.QuestClear();
		a.logOut();
		// None of the calls above started a screen while signed out.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(GamesClient.received.isEmpty());
		// the kept quest is still claimed once signed in
		logIn(Activity.RESULT_OK);
		a.QuestClear();
		assertEquals("claimQuest(q1,m1)", GamesClient.received.get(GamesClient.received.size() - 1));
	}

	@Test
	public void otherResultsAndRepeatedLogInWhileSignedIn() {
		// A result under a different request code neither signs in nor reaches Unity.
		a.onActivityResult(UnityPlayerActivity.REQUEST_ACTIVITY_ACHIEVEMENTS, Activity.RESULT_OK, new Intent());
		assertFalse(a.isLogined());
		assertTrue(UnityPlayer.received.isEmpty());
		logIn(Activity.RESULT_OK);
		// logIn while already signed in starts no screen, yet reports success to Unity a second
		// time.
		a.logIn();
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(2, UnityPlayer.received.size());
		assertEquals("C2SModuleManage.OnGameCenterLoginSuccess()", UnityPlayer.received.get(1));
	}
}
