/*
 * Launches ShakeQPon, taps start, and checks that a quest text appears and that the timer ends.
 * After about 11 seconds of main-looper time the timer must read "Times Up!" and the start button
 * must be visible again.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.ShakeQPon;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The scratch game: started, it sets a quest and times it. */
public class ShakeQPonTest extends QPonLapakJob {

	@Test
	public void theGameRunsWhenStarted() throws Exception {
		ShakeQPon game = host.launch(ShakeQPon.class);
		assertEquals(View.VISIBLE, game.findViewById(R.id.buttonStart).getVisibility());
		click(game, R.id.buttonStart);
		assertEquals(View.VISIBLE, game.findViewById(R.id.txtQuestDesc).getVisibility());
		assertFalse(text(game, R.id.txtQuestDesc).isEmpty());
		// Advances the main looper's clock by 11 seconds, so the quest timer must end within that
		// time for the next assertion to pass.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals("Times Up!", text(game, R.id.txtTimer));
		assertEquals(View.VISIBLE, game.findViewById(R.id.buttonStart).getVisibility());
	}
}
