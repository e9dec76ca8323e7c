/*
 * Plays looping background music and short sound effects through Android's MediaPlayer and
 * SoundPool, keeping all state in static fields. The first call to setEnabled with enabled true
 * builds the map from sound ids to raw resources, prepares the music player and creates the effect
 * pool. Later calls set or clear the music bit (1) and the effect bit (2) in soundFlags.
 * playEffect, playMusic and switchMusic check those bits before acting, and each effect is loaded
 * into the pool on its first play. release tears everything down and clears the context, so the
 * next enable rebuilds it.
 */
package work.tables;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

import work.mainmy.MyMidlet;
import work.mainmy.R;

public final class SoundManager
{
	private static SoundPool soundPool;
	/**
	 * Maps a sound id to the sample id that SoundPool.load returned, so each effect is loaded only
	 * once.
	 */
	private static HashMap loadedSounds;
	/**
	 * Maps a sound id to its raw resource; it is filled in setEnabled and read by loadSound and
	 * prepareMusic.
	 */
	private static HashMap resIds;
	/**
	 * Id of the track the player was last prepared with; switchMusic compares against it to avoid
	 * reloading the same track.
	 */
	private static int musicResId;
	// bit 0x1: music, bit 0x2: sound effects
	private static byte soundFlags = (byte)0;
	public static byte effectVolume;
	private static MediaPlayer musicPlayer;
	public static byte musicVolume;
	private static Context context;

	static {
		SoundManager.musicResId = 100;
		SoundManager.musicVolume = 70;
		SoundManager.effectVolume = 100;
	}

	public static void release()
	{
		try
		{
			// Clearing both bits makes isEnabled false for music and effects, so the play calls do
			// nothing after release.
			soundFlags = 0;
			if (musicPlayer != null) {
				musicPlayer.release();
			}
			musicPlayer = null;
			if (soundPool != null) {
				soundPool.release();
			}
			soundPool = null;
			resIds = null;
			loadedSounds = null;
			// With the context null, the next setEnabled(type, true) loads the id map, player and
			// pool again.
			context = null;
		}
		catch (final Exception e) {
		}
	}

	public static void setEnabled(final int type, final boolean enabled)
	{
		if (enabled)
		{
			soundFlags |= (byte)type;
		}
		else
		{
			soundFlags &= (byte)(~type);
		}
		// Setup runs only on the first enable, or the first after release, because context serves
		// as the initialized marker.
		if (enabled && context == null)
		{
			context = MyMidlet.instance;
			final AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// Raises the music stream to its maximum; the gains set on the player and the pool
			// then scale within that level.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
			resIds = new HashMap();
			// sound id -> raw resource
			int[] resIdsK = new int[]{2, 4, 5, 8, 10, 12, 16, 17, 22, 26, 46, 48, 49, 50, 51, 60, 66, 70, 71, 90, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 200, 201, 202, 203, 1000, 2000, 3000, 3001, 3002, 4000, 5000, 5001, 6000, 7000, 8000, 9000, 10000, 10001, 10002, 10003, 11000, 11001, 11002, 11003, 12000, 12001, 12002, 12003, 13000, 14000, 15000, 16000, 17000, 17001, 18000, 19000, 20000, 20001, 21000, 22000, 23000, 23001, 24000, 25000, 26000, 27000, 28000, 28001, 28002, 29000, 29001, 30000, 31000, 32000, 33000, 33001, 34000, 34001, 35000, 36000, 37000, 38000, 39000, 40000, 41000, 42000, 43000, 44000, 45000, 46000, 47000, 48000, 49000, 51000, 52000, 53000, 54000, 55000, 56000, 57000, 59000, 60000, 61000, 62000, 63000, 64000, 65000, 66000, 67000, 68000, };
			int[] resIdsV = new int[]{R.raw.s2, R.raw.s4, R.raw.s5, R.raw.s8, R.raw.s10, R.raw.s12, R.raw.s16, R.raw.s17, R.raw.s22, R.raw.s26, R.raw.s46, R.raw.s48, R.raw.s49, R.raw.s50, R.raw.s51, R.raw.s60, R.raw.s66, R.raw.s70, R.raw.s71, R.raw.s90, R.raw.s100, R.raw.s101, R.raw.s102, R.raw.s103, R.raw.s104, R.raw.s105, R.raw.s106, R.raw.s107, R.raw.s108, R.raw.s109, R.raw.s110, R.raw.s200, R.raw.s201, R.raw.s202, R.raw.s203, R.raw.s1000, R.raw.s2000, R.raw.s3000, R.raw.s3001, R.raw.s3002, R.raw.s4000, R.raw.s5000, R.raw.s5001, R.raw.s6000, R.raw.s7000, R.raw.s8000, R.raw.s9000, R.raw.s10000, R.raw.s10001, R.raw.s10002, R.raw.s10003, R.raw.s11000, R.raw.s11001, R.raw.s11002, R.raw.s11003, R.raw.s12000, R.raw.s12001, R.raw.s12002, R.raw.s12003, R.raw.s13000, R.raw.s14000, R.raw.s15000, R.raw.s16000, R.raw.s17000, R.raw.s17001, R.raw.s18000, R.raw.s19000, R.raw.s20000, R.raw.s20001, R.raw.s21000, R.raw.s22000, R.raw.s23000, R.raw.s23001, R.raw.s24000, R.raw.s25000, R.raw.s26000, R.raw.s27000, R.raw.s28000, R.raw.s28001, R.raw.s28002, R.raw.s29000, R.raw.s29001, R.raw.s30000, R.raw.s31000, R.raw.s32000, R.raw.s33000, R.raw.s33001, R.raw.s34000, R.raw.s34001, R.raw.s35000, R.raw.s36000, R.raw.s37000, R.raw.s38000, R.raw.s39000, R.raw.s40000, R.raw.s41000, R.raw.s42000, R.raw.s43000, R.raw.s44000, R.raw.s45000, R.raw.s46000, R.raw.s47000, R.raw.s48000, R.raw.s49000, R.raw.s51000, R.raw.s52000, R.raw.s53000, R.raw.s54000, R.raw.s55000, R.raw.s56000, R.raw.s57000, R.raw.s59000, R.raw.s60000, R.raw.s61000, R.raw.s62000, R.raw.s63000, R.raw.s64000, R.raw.s65000, R.raw.s66000, R.raw.s67000, R.raw.s68000, };
			int i = 0;
			// Pairs the two arrays by index, so an id and its resource must sit at the same
			// position, e.g. 3001 at index 38 maps to R.raw.s3001.
			for (; i < resIdsK.length; i++)
			{
				resIds.put(resIdsK[i], resIdsV[i]);
			}
			prepareMusic(SoundManager.musicResId);
			initSoundPool();
			// Lets the hardware volume keys adjust the music stream, which both the player and the
			// pool use.
			MyMidlet.instance.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		if ((type & 0x1) != 0x0)
		{
			if (enabled)
			{
				if (SoundManager.musicPlayer == null)
				{
					prepareMusic(SoundManager.musicResId);
				}
				playMusic();
			}
			else
			{
				// Disabling stops the track and prepares it again, so a later playMusic can start
				// it without creating a new player.
				resetMusic();
			}
		}
		// After release the pool is null, so enabling effects on their own recreates it here.
		if ((type & 0x2) != 0x0 && enabled && soundPool == null)
		{
			initSoundPool();
		}
	}

	public static boolean isEnabled(final int type)
	{
		return (SoundManager.soundFlags & type) != 0x0;
	}

	public static void resetMusic()
	{
		if (musicPlayer != null)
		{
			musicPlayer.stop();
			try
			{
				// A stopped MediaPlayer must be prepared again before start; a failure here is
				// ignored and leaves the player stopped.
				musicPlayer.prepare();
			}
			catch (final Exception e)
			{
			}
		}
	}

	public static void playEffect(final int resId)
	{
		if (isEnabled(2))
		{
			try
			{
				final Integer id = loadSound(resId);
				if (id != null)
				{
					// volume is rounded to steps of 0.1
					final float volume = 0.1F * ((SoundManager.effectVolume + 5) / 10);
					SoundManager.soundPool.play(id, volume, volume, 1, 0, 1.0F);
				}
			}
			catch (final Exception e) {
			}
		}
	}

	public static void playMusic()
	{
		if (isEnabled(1))
		{
			// Needs musicPlayer already prepared by setEnabled or switchMusic; the volume is
			// applied again on each start.
			musicPlayer.start();
			// Same rounding as in playEffect: the default 70 gives 75 / 10 = 7, then 0.7.
			final float volume = (SoundManager.musicVolume + 5) / 10 * 0.1F;
			musicPlayer.setVolume(volume, volume);
		}
	}

	public static void setMusicVolume(final int volume)
	{
		SoundManager.musicVolume = (byte)volume;
		// A stopped player gets the new level on its next playMusic, which sets the volume itself.
		if (SoundManager.musicPlayer != null && SoundManager.musicPlayer.isPlaying())
		{
			final float volume2 = (SoundManager.musicVolume + 5) / 10 * 0.1F;
			musicPlayer.setVolume(volume2, volume2);
		}
	}

	private static void initSoundPool()
	{
		// At most maxStreams effects play at the same time; a new map is needed because sample ids
		// belong to this pool.
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		loadedSounds = new HashMap();
	}

	public static void switchMusic(final int resId)
	{
		if (isEnabled(1))
		{
			if (musicPlayer != null)
			{
				// The same track is started again without being reloaded.
				if (resId == musicResId)
				{
					playMusic();
					return;
				}
				// The old player is released before prepareMusic replaces the reference.
				musicPlayer.release();
			}
			prepareMusic(resId);
			playMusic();
		}
	}

	private static int maxStreams = 6;

	// loads the effect into the pool on first use
	private static Integer loadSound(final int resId)
	{
		Integer soundID = (Integer)loadedSounds.get(resId);
		if (soundID == null)
		{
			// Ids without a resource return null, which playEffect treats as nothing to play.
			if (resIds.get(resId) != null)
			{
				soundID = soundPool.load(context, (Integer)resIds.get(resId), 1);
				loadedSounds.put(resId, soundID);
				try
				{
					// SoundPool loads samples asynchronously, so the short pause gives the first
					// load time to finish before play is called.
					Thread.sleep(50L);
				}
				catch (final Exception ex)
				{
				}
			}
		}
		return soundID;
	}

	// unknown ids fall back to track 100
	private static void prepareMusic(int resId)
	{
		if (resIds.get(resId) == null)
		{
			resId = 100;
		}
		musicResId = resId;
		// create returns a player that is already prepared, so playMusic can start it at once;
		// looping keeps it playing until it is stopped.
		musicPlayer = MediaPlayer.create(context, (Integer)resIds.get(resId));
		musicPlayer.setLooping(true);
	}
}
