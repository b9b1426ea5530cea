package com.melrilor.ui.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.melrilor.service.FloatingVoiceService;

import java.util.ArrayList;

/**
 * Voice input on the platform's speech recognizer. The first recognised phrase goes back to the
 * service as ACTION_SEARCH; an error or no match as ACTION_NONE.
 */
public class VoiceInput {

	public static final int ACTION_NONE = 0;
	public static final int ACTION_SEARCH = 1;

	public final Recognizer recognizer;
	/** The service that the results go back to. */
	public final FloatingVoiceService service;

	public VoiceInput(Context context, FloatingVoiceService service) {
		this.service = service;
		recognizer = new Recognizer(SpeechRecognizer.createSpeechRecognizer(context), service);
	}

	public void start() {
		recognizer.start();
	}

	/**
	 * The platform recognizer with the listening state that it does not report itself.
	 */
	public static class Recognizer implements RecognitionListener {
		private final SpeechRecognizer speechRecognizer;
		private final FloatingVoiceService service;
		private boolean listening = false;

		Recognizer(SpeechRecognizer speechRecognizer, FloatingVoiceService service) {
			this.speechRecognizer = speechRecognizer;
			this.service = service;
			speechRecognizer.setRecognitionListener(this);
		}

		void start() {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			listening = true;
			speechRecognizer.startListening(intent);
		}

		public boolean isListening() {
			return listening;
		}

		/** Stops taking speech; what was heard is still recognised. */
		public void stopListening() {
			speechRecognizer.stopListening();
		}

		public void cancel() {
			listening = false;
			speechRecognizer.cancel();
			service.postResult(ACTION_NONE, null);
		}

		@Override
		public void onResults(Bundle results) {
			listening = false;
			ArrayList<String> matches = results == null ? null
					: results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (matches == null || matches.isEmpty()) {
				service.postResult(ACTION_NONE, null);
			} else {
				service.postResult(ACTION_SEARCH, matches.get(0));
			}
		}

		@Override
		public void onError(int error) {
			listening = false;
			service.postResult(ACTION_NONE, null);
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onRmsChanged(float rmsdB) {
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	}
}
