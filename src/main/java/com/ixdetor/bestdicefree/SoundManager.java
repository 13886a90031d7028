/*
 * Plays short sound resources through a SoundPool of four streams on the music stream. Sounds are
 * referred to by the order in which addSound loaded them. Each play keeps its stream id in a
 * four-slot ring so stopAll can stop the most recent plays. unloadAll releases the pool, and the
 * manager cannot be used after that.
 */
package com.ixdetor.bestdicefree;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

class SoundManager {

	private SoundPool mSoundPool; 
	private ArrayList<Integer> mSounds;
	// The last stream ids that play handed out, one per stream the pool can play at once.
	private int[] mStreams = new int[4];
	private int mNextStream;
	private AudioManager mAudioManager;
	private Context mContext;
	
	public SoundManager(Context _context) {
		mContext = _context;

		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSounds = new ArrayList<Integer>();
	}
	
	public void addSound(int SoundID) {
		// The position in mSounds is the index later passed to playSound.
		mSounds.add(mSoundPool.load(mContext, SoundID, 1));
	}
	
	public void playSound(int index, float volume) {
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	
		// Scales by the music stream's volume fraction. With volume 1 and device volume 5 of 15:
		// 1*5/15*0.99 = 0.33.
		float volumef = volume * currentVolume / maxVolume * 0.99f;
		mStreams[mNextStream] = mSoundPool.play(mSounds.get(index), volumef, volumef, 1, 0, 1f);
		// Wraps round, so the fifth play overwrites the first play's slot.
		mNextStream = (mNextStream + 1) % mStreams.length;
	}

	public void stopAll() {
		for (int s : mStreams)
			mSoundPool.stop( s );
	}
	
	public void unloadAll() {
		stopAll();
		
		for (Integer s : mSounds)
			mSoundPool.unload(s);
		mSounds.clear();
		mSoundPool.release();
	}
}
