/*
 * Speaks one text, or renders it to a file, through Android TextToSpeech, acting as both the
 * engine's init listener and its utterance progress listener. onInit picks a locale and starts
 * speech, onStart takes transient audio focus, and onDone or onError ends in release. release
 * shuts the engine down, records whether the run ended normally, runs the done callback and
 * returns focus. createTts is a separate static path that wraps engine creation for reactive
 * callers.
 */
package com.fenvolia.common;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.fenvolia.common.callback.ResultCallback;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.HashMap;
import java.util.Locale;

public class TextSpeaker extends UtteranceProgressListener
		implements TextToSpeech.OnInitListener {

	AudioManager audioManager;
	AudioManager.OnAudioFocusChangeListener focusListener;
	
	TextToSpeech tts;
	

	private String language;
	private String text;
	private Context context;
    private ResultCallback<TextSpeaker> doneCallback;
    private String outputFile;
    /**
     * True after a normal finish or empty text, false after an init or utterance error.
     */
    private boolean stopped;

    public TextSpeaker(Context context, String text, String language) {
        this.context = context;
        this.text = text;
        this.language = language;
        tts = new TextToSpeech(context, this);
        tts.setOnUtteranceProgressListener(this);
    }
    
    /**
     * The emitter gets the engine only after onInit reports SUCCESS, and an exception otherwise.
     * The field lets the anonymous listener reach the instance its own constructor call returns.
     */
    public static Single<TextToSpeech> createTts(final Context context) {
    	return Single.create(new SingleOnSubscribe<TextToSpeech>(){

			private TextToSpeech tts;

			@Override
			public void subscribe(final SingleEmitter<TextToSpeech> emitter) throws Exception {
				tts = new TextToSpeech(context, new TextToSpeech.OnInitListener(){
					@Override
					public void onInit(int status) {
						// An engine that failed or is no longer wanted is shut down here. When no
						// engine can be bound, the constructor itself reports the failure, before
						// tts is set, and there is nothing to shut down.
						if (tts != null && (status!=TextToSpeech.SUCCESS || emitter.isDisposed()))
							tts.shutdown();
						if (status!=TextToSpeech.SUCCESS)
							emitter.onError(new RuntimeException("Couldn't initialize TTS"));
						else
							emitter.onSuccess(tts);
					}});
			}});
    }
    
    /**
     * Only a permanent loss abandons focus; transient losses and ducking are left unhandled.
     */
    private static AudioManager.OnAudioFocusChangeListener createFocusListener(final AudioManager am) {
        return new AudioManager.OnAudioFocusChangeListener() {
    		@Override
			public void onAudioFocusChange(int focusChange) {
    			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					break;				
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					break;				
				case AudioManager.AUDIOFOCUS_LOSS:
					if (am!=null)
						am.abandonAudioFocus(this);
					break;				
				case AudioManager.AUDIOFOCUS_GAIN:
					break;				
				default:
					break;
				}
    		}
    	};
    }

	private void log(String text) {
		Log.v("Speak", text);
	}

	@Override
	public void onInit(int status) {
		log("oninit; status: " + status + "; text: " + text);
		// Empty text counts as a completed run: it releases with stopped true and speaks nothing.
		if (text == null || "".equals(text)) {
			release(true);
			return;
		}
		if (status == TextToSpeech.ERROR) {
			release(false);
		} else {
			if (Util.isEmpty(language))
				language = "en";
			Locale loc;
			// "pt-BR" becomes language pt with country BR, while "zh-Hant-TW" has three parts and
			// keeps only "zh".
			if (language.contains("-")) {
				String[] split = language.split("-");
				if (split.length==2)
					loc = new Locale(split[0], split[1]);
				else
					loc = new Locale(split[0]);
			} else {
				loc = new Locale(language);
			}
			tts.setLanguage(loc);
			HashMap<String, String> params = new HashMap<>();
			// Plays on the music stream, the same stream onStart requests focus for; the fixed
			// utterance id is what the progress callbacks receive.
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "autoapps");
			if (outputFile==null) {
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
			} else {
				tts.synthesizeToFile(text, params, outputFile);
			}
			log("speaking: " + text);
		}
	}

	@Override
	public void onStart(String utteranceId) {
		  // Request audio focus for playback
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		focusListener = createFocusListener(audioManager);
		audioManager.requestAudioFocus(focusListener,
		                // Use the music stream.
		                AudioManager.STREAM_MUSIC,
		                // Request transient focus.
		                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);	
	}

	@Override
	public void onDone(String utteranceId) {
		log("done: " + text);
		finish();
	}

	private void finish() {
		release(true);
	}

	/**
	 * The finally block nulls tts even if stop or shutdown throws, so a later release skips the
	 * engine. The callback runs before focus is abandoned.
	 */
	private void release(boolean stopped) {
		this.stopped = stopped;
		try {
			if (tts != null) {
				tts.stop();
				tts.shutdown();
			}
		} catch (NullPointerException ex) {
			// ignored
		} finally {
			tts = null;
		}
		if (doneCallback!=null) 
			doneCallback.run(TextSpeaker.this);	
		if (audioManager!=null)
			audioManager.abandonAudioFocus(focusListener);
	}

	@Override
	public void onError(String utteranceId) {
		log("error: " + text);
		release(false);
	}	
}
