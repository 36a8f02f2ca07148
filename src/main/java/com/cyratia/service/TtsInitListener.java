/*
 * Finishes TextToSpeech setup for one announcement: picks the locale, attaches a
 * TtsProgressListener and queues up to two texts. The utterance ids given here are the ones
 * TtsProgressListener uses to raise the volume when the first text starts and to restore it and
 * shut the engine down when the second ends.
 */
package com.cyratia.service;

import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

final class TtsInitListener implements TextToSpeech.OnInitListener 
	{
	final DataService service;
	final String text1, text2;
	final int volume;

	@Override public void onInit (int status)
		{
		if (status != TextToSpeech.SUCCESS)
			{
			service.logLine ("TextToSpeech: Initialization failed.");
			return;
			}

		Locale locale;
		if (service.language.equals ("Deutsch")) locale = Locale.GERMAN; else
			{
			locale = Locale.ENGLISH;
			// English also slows speech to 0.6 of the normal rate.
			service.tts.setSpeechRate (0.6f);
			}
			
		int result = service.tts.setLanguage (locale);
		if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED))
			{
			service.logLine ("tts: Language not supported");
			return;
			}

		service.tts.setOnUtteranceProgressListener (new TtsProgressListener (this));
		
		if (text1 == null) return;
		
		HashMap <String,String> map = new HashMap <String,String>();
		map.put (TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_text1_id");
		service.tts.speak (text1, TextToSpeech.QUEUE_ADD, map);

		map = new HashMap <String,String>();
		map.put (TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_text2_id");
		// With no second text, 100 ms of silence carries the second id so the cleanup in onDone
		// still runs.
		if (text2 != null) service.tts.speak (text2, TextToSpeech.QUEUE_ADD, map);
		else service.tts.playSilence (100, TextToSpeech.QUEUE_ADD, map);
		}

	TtsInitListener (DataService service, int volume, String text1, String text2)
		{
		this.service = service;
		this.volume = volume;
		this.text1 = text1;
		this.text2 = text2;
		}
	}
