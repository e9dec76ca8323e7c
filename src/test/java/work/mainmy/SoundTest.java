package work.mainmy;

import android.media.MediaPlayer;

import org.junit.Test;


import work.tables.SoundManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: sound. OK on the start question "是否开启音乐效果？" closes it and switches the music on:
 * track 100 plays, looping, through a MediaPlayer.
 */
public class SoundTest extends GameRun {
	@Test
	public void okOnMusicQuestionPlaysTrack100() throws Exception {
		waitFor("the music question", 5000, () -> scene(2) != null && scene(1) != null);
		assertFalse(SoundManager.isEnabled(1));
		play("tap 320 326");
		waitFor("the music question to close", 2000, () -> scene(1) == null);
		assertTrue(SoundManager.isEnabled(1));
		MediaPlayer music = (MediaPlayer) field(null, SoundManager.class, "musicPlayer");
		assertNotNull("a music player", music);
		assertTrue("music plays", music.isPlaying());
		assertTrue("music loops", music.isLooping());
		assertEquals(100, field(null, SoundManager.class, "musicResId"));
	}
}
