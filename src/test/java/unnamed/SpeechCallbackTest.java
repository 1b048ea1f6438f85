/*
 * Runs a recognizer and a synthesizer with listeners that append each callback to events. It then
 * idles the main looper for a fixed simulated span and compares the whole recorded sequence as one
 * string. Both tests fetch the log config beforehand and expect the stored send count to be 1
 * afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SynthesizerListener;
import com.prilerex.sztv.util.IflyJsonParser;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The stand-ins' callbacks reach the app's listener through the SDK's handlers, which record the op log.
public class SpeechCallbackTest extends SpeechTestBase {
	/**
	 * Filled while the main looper is idled and compared only afterwards.
	 */
	private final List<String> events = new ArrayList<String>();

	@Test
	public void recognitionReachesTheListener() throws Exception {
		fetchConfig();
		SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(app);
		recognizer.startListening(new RecognizerListener() {
			public void onBeginOfSpeech() {
				events.add("begin");
			}

			public void onEndOfSpeech() {
				events.add("end");
			}

			public void onError(SpeechError error) {
				events.add("error");
			}

			public void onResult(RecognizerResult result, boolean isLast) {
				// The parsed text with isLast appended, so the final expected entry is the text
				// followed by true.
				events.add(IflyJsonParser.parseIatResult(result.getResultString()) + isLast);
			}

			public void onVolumeChanged(int volume) {
				events.add("volume");
			}

			public void onEvent(int eventType, int arg1, int arg2, String msg) {
			}
		});
		// Five simulated seconds are expected to be enough for begin, three volume callbacks, end
		// and the last result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("[begin, volume, volume, volume, end, 前方道路畅通true]", events.toString());
		assertEquals(1, sendCount());
	}

	@Test
	public void synthesisReachesTheListener() throws Exception {
		fetchConfig();
		SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(app);
		synthesizer.startSpeaking("前方拥堵", new SynthesizerListener() {
			public void onSpeakBegin() {
				events.add("begin");
			}

			public void onSpeakPaused() {
			}

			public void onSpeakResumed() {
			}

			public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
				events.add("buffer" + percent);
			}

			public void onSpeakProgress(int percent, int beginPos, int endPos) {
				events.add("progress" + percent);
			}

			public void onCompleted(SpeechError error) {
				events.add("completed" + error);
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Buffer advances in steps of 25 and each progress entry trails it by one step; completed
		// carries a null error.
		assertEquals("[begin, buffer25, progress0, buffer50, progress25, buffer75, progress50, buffer100, progress75, completednull]", events.toString());
		assertEquals(1, sendCount());
	}
}
