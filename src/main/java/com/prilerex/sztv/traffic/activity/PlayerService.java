/*
 * Plays a list of TrafficModel items one at a time, streaming an item's audio with MediaPlayer
 * when its audio length is positive and otherwise reading its text aloud with a speech
 * synthesizer. New lists arrive through DataReceiver broadcasts, and bound clients drive playback
 * through PlayerBinder; both paths end in play(), which broadcasts a started event, while stop()
 * broadcasts a stopped event. The end of either audio or speech runs doPlayCompleted, which
 * broadcasts a completed event and picks the next item by currentMode. The static playing flag
 * gates automatic advance for polling lists, and PollingService.playedList collects the items
 * finished here.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SynthesizerListener;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.util.LogUtill;

import java.util.ArrayList;
import java.util.List;

public class PlayerService extends Service {

	public static final String ACTION_PLAYER_STATE_STARTED = "com.prilerex.sztv.PLAYER_STATE_STARTED";
	public static final String ACTION_PLAYER_STATE_STOPED = "com.prilerex.sztv.PLAYER_STATE_STOPED";
	public static final String ACTION_PLAYER_STATE_COMPLETED = "com.prilerex.sztv.PLAYER_STATE_COMPLETED";
	public static final String ACTION_UPDATE_CURRENT_MUSIC = "com.prilerex.sztv.UPDATE_CURRENT_MUSIC";
	public static final String ACTION_UPDATE_DATA_LIST = "com.prilerex.sztv.UPDATE_DATA_LIST";
	public static final String ACTION_UNREAD_COUNT = "com.prilerex.sztv.UNREAD_COUNT";
	public static final String ACTION_UPDATE_STOP_PLAY = "com.prilerex.sztv.STOP_PLAY";

	public static final String NATURE_SERVICE = "com.example.nature.NatureService";
	public static final String MUSICS = "com.example.nature.MUSIC_LIST";

	private MediaPlayer mediaPlayer;
	private boolean isPlaying = false;
	/**
	 * currentMusic is an index into musicList; currentPosition is the start offset in
	 * milliseconds, applied only once an audio source is prepared.
	 */
	private int currentMusic, currentPosition;
	private Binder playerBinder = new PlayerBinder();
	private List<TrafficModel> musicList;
	private TrafficModel currentTrafficModel;

	private static final int updateProgress = 1;
	private static final int updateCurrentMusic = 2;
	private static final int updateDuration = 3;

	public static final int MODE_ONE_LOOP = 0;
	public static final int MODE_ALL_LOOP = 1;
	public static final int MODE_RANDOM = 2;
	public static final int MODE_SEQUENCE = 3;
	public static final int PLAY_TYPE_NORMAL = 1001;
	public static final int PLAY_TYPE_POLLING = 1002;
	public static final String[] MODE_DESC = { "Single Loop", "List Loop",
			"Random", "Sequence" };

	/**
	 * Starts in MODE_SEQUENCE, so a normal-type list plays only its first item unless a client
	 * asks for the next one.
	 */
	private int currentMode = MODE_SEQUENCE;
	private int playType = PLAY_TYPE_NORMAL;
	/**
	 * Static so the stop-play broadcast can block polling auto-advance; a new data list sets it
	 * back to true.
	 */
	public static boolean playing = true;

	/**
	 * Grows on every play() by the item's audio seconds, or for speech by half the text length
	 * plus one.
	 */
	private int totalPlayTime;// 收听总时间长度
	private SpeechSynthesizer mTts;// 语音合成
	private DataReceiver dataReceiver;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service, so these
	 * updates run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case updateProgress:
				toUpdateProgress();
				break;
			case updateCurrentMusic:
				toUpdateCurrentMusic();
				break;
			case updateDuration:
				toUpdateDuration();
				break;
			default:
				break;
			}
		}
	};

	private void toUpdateProgress() {

	}

	/**
	 * The current index is sent under an extra whose key is the action string itself.
	 */
	private void toUpdateCurrentMusic() {
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_CURRENT_MUSIC);
		intent.putExtra(ACTION_UPDATE_CURRENT_MUSIC, currentMusic);
		sendBroadcast(intent);
	}

	private void toUpdateDuration() {

	}

	@Override
	public void onCreate() {
		initMediaPlayer();
		super.onCreate();
		// The synthesizer is created after the media player; every binder call needs both, so
		// onCreate must have run first.
		mTts = SpeechSynthesizer.createSynthesizer(this);
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
		}
		if (mTts != null) {
			mTts.destroy();
		}
	}

	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer arg0) {
						// Starting and then seeking lets changeProgress and startPlay resume
						// mid-item; for example, an offset of 30000 begins thirty seconds in.
						mediaPlayer.start();
						mediaPlayer.seekTo(currentPosition);
						LogUtill.i("[OnPreparedListener] Start at "
								+ currentMusic + " in mode " + currentMode
								+ ", currentPosition : " + currentPosition);
					}
				});
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						LogUtill.i("mediaPlayer onCompletion");
						// Completion is acted on only while isPlaying is true, and stop() clears
						// that flag before stopping the player.
						if (isPlaying) {
							doPlayCompleted();
						}
					}
				});
	}

	private void doPlayCompleted() {
		Intent intent = new Intent(ACTION_PLAYER_STATE_COMPLETED);
		// The finished item goes out with the event before the field is cleared; the next play()
		// sets it again.
		intent.putExtra("TrafficModel", currentTrafficModel);
		sendBroadcast(intent);
		currentTrafficModel = null;
		switch (currentMode) {
		case MODE_ONE_LOOP:
			play(currentMusic, 0);
			break;
		case MODE_ALL_LOOP:
			// Wraps to the start; with five items, index 4 leads to (4 + 1) % 5 = 0.
			play((currentMusic + 1) % musicList.size(), 0);
			break;
		case MODE_RANDOM:
			int pos = getRandomPosition();
			play(pos, 0);
			break;
		case MODE_SEQUENCE:
			// In sequence mode only polling lists advance; each finished item is recorded so later
			// polls filter it out, and advance stops at the last item or once playing is false.
			if (playType == PLAY_TYPE_POLLING) {
				PollingService.playedList.add(musicList.get(currentMusic));
				if (currentMusic < musicList.size() - 1) {
					if (playing) {
						playNext();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void setCurrentMusic(int music) {
		currentMusic = music;
	}

	private int getRandomPosition() {
		// Math.random() is in [0, 1), so the result runs from 0 to size - 1; with four items, 0.9
		// gives 3. It can pick the current item again.
		int random = (int) (Math.random() * musicList.size());
		return random;
	}

	/**
	 * The parameter hides the field of the same name; musicList must already be set and the index
	 * must lie within it.
	 */
	private void play(int currentMusic, int position) {
		currentPosition = position;
		setCurrentMusic(currentMusic);
		if (musicList.get(currentMusic).getAudio_second() > 0) {
			totalPlayTime += musicList.get(currentMusic).getAudio_second();
			mediaPlayer.reset();
			try {
				String path = musicList.get(currentMusic).getAudio();
				mediaPlayer.setDataSource(path);
			} catch (Exception e) {
				e.printStackTrace();
				isPlaying = false;
				return;
			}
			LogUtill.i("[Play] Start Preparing at " + currentMusic);
			mediaPlayer.prepareAsync();
			isPlaying = true;
		} else {
			String content = musicList.get(currentMusic).getContent();
			// Empty text and the literal string "null" are not spoken, but their length still
			// counts toward totalPlayTime.
			if (content != null && content.length() > 0
					&& !content.equals("null")) {
				mTts.startSpeaking(content, mTtsListener);
			}
			if (content != null) {
				// A ten-character text adds 10 / 2 + 1 = 6.
				totalPlayTime += (content.length() / 2 + 1);
			}
		}
		currentTrafficModel = musicList.get(currentMusic);
		Intent intent = new Intent(ACTION_PLAYER_STATE_STARTED);
		intent.putExtra("TrafficModel", currentTrafficModel);
		sendBroadcast(intent);
	}

	private void stop() {
		isPlaying = false;
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		// Speech is stopped only if it is running, so stop() also works when an audio item was
		// playing.
		if (mTts != null && mTts.isSpeaking()) {
			mTts.stopSpeaking();
		}
		Intent intent = new Intent(ACTION_PLAYER_STATE_STOPED);
		intent.putExtra("TrafficModel", currentTrafficModel);
		sendBroadcast(intent);
		currentTrafficModel = null;
	}

	private void playNext() {
		switch (currentMode) {
		case MODE_ONE_LOOP:
			play(currentMusic, 0);
			break;
		case MODE_ALL_LOOP:
			if (currentMusic + 1 == musicList.size()) {
				play(0, 0);
			} else {
				play(currentMusic + 1, 0);
			}
			break;
		case MODE_RANDOM:
			int pos = getRandomPosition();
			play(pos, 0);
			break;
		case MODE_SEQUENCE:
			// Does nothing at the last item; sequence mode never wraps.
			if (currentMusic + 1 != musicList.size()) {
				play(currentMusic + 1, 0);
			}
			break;
		default:
			break;
		}
	}

	private void playPrevious() {
		switch (currentMode) {
		case MODE_ONE_LOOP:
			play(currentMusic, 0);
			break;
		case MODE_ALL_LOOP:
			// Wraps to the end; from index 0 in a list of three it plays index 2.
			if (currentMusic - 1 < 0) {
				play(musicList.size() - 1, 0);
			} else {
				play(currentMusic - 1, 0);
			}
			break;
		case MODE_RANDOM:
			int pos = getRandomPosition();
			play(pos, 0);
			break;
		case MODE_SEQUENCE:
			if (currentMusic - 1 < 0) {
				Toast.makeText(this, "No previous song.", Toast.LENGTH_SHORT)
						.show();
			} else {
				play(currentMusic - 1, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError speechError) {
			LogUtill.i("SynthesizerListener onCompleted");
			// Only speech that ends without an error advances the list.
			if (speechError == null) {
				doPlayCompleted();
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return playerBinder;
	}

	public class PlayerBinder extends Binder {
		public void startPlay(int currentmusic, int currentpos) {
			play(currentmusic, currentpos);
		}

		public void stopPlay() {
			stop();
		}

		public void toNext() {
			playNext();
		}

		public void toPrevious() {
			playPrevious();
		}

		public void changeMode() {
			// Cycles through the four modes in order; from MODE_SEQUENCE (3) it goes to (3 + 1) %
			// 4 = 0, single loop.
			currentMode = (currentMode + 1) % 4;
			LogUtill.i("[PlayerBinder] changeMode : " + currentMode);
			Toast.makeText(PlayerService.this, MODE_DESC[currentMode],
					Toast.LENGTH_SHORT).show();
		}

		public int getCurrentMode() {
			return currentMode;
		}

		public boolean isPlaying() {
			return isPlaying;
		}

		public void notifyActivity() {
			toUpdateCurrentMusic();
			toUpdateDuration();
		}

		public void changeProgress(int progress) {
			if (mediaPlayer != null) {
				// The progress value is in seconds and is turned into milliseconds; 45 becomes
				// 45000.
				currentPosition = progress * 1000;
				if (isPlaying) {
					mediaPlayer.seekTo(currentPosition);
				} else {
					// When idle, the current item restarts at the new offset; for a speech item
					// the offset has no effect, since only onPrepared reads it.
					play(currentMusic, currentPosition);
				}
			}
		}
	}

	private void registerReceiver() {
		dataReceiver = new DataReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_DATA_LIST);
		intentFilter.addAction(ACTION_UPDATE_STOP_PLAY);
		// This private overload builds the filter and calls the Context method with it; onDestroy
		// unregisters the same receiver.
		registerReceiver(dataReceiver, intentFilter);
	}

	public class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_UPDATE_DATA_LIST.equals(action)) {
				// The current item is stopped first, so a stopped event is sent before the list is
				// replaced.
				stop();
				playType = intent.getIntExtra("PLAY_TYPE", PLAY_TYPE_NORMAL);
				@SuppressWarnings("unchecked")
				ArrayList<TrafficModel> mTrafficModelList = (ArrayList<TrafficModel>) intent
						.getSerializableExtra("data");
				musicList = mTrafficModelList;
				// An absent or empty list leaves nothing playing, and playing is not reset.
				if (musicList != null && musicList.size() > 0) {

					PlayerService.playing = true;
					play(0, 0);
				}
			} else if (ACTION_UPDATE_STOP_PLAY.equals(action)) {
				stop();
				// Clearing the flag keeps doPlayCompleted from moving to the next polling item.
				PlayerService.playing = false;
			}
		}
	}
}
