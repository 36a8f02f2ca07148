/*
 * Reacts to TextToSpeech progress for the utterances queued by TtsInitListener: sets the
 * announcement volume when the first starts, restores the saved volume and releases the engine
 * after the second, and logs errors.
 */
package com.cyratia.service;

import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.Set;

final class TtsProgressListener extends UtteranceProgressListener
	{
	final TtsInitListener tts;
	
	@Override public void onDone (String utteranceId)
		{
		if (utteranceId.equals ("tts_text2_id"))
			{
			tts.service.audioManager.setStreamVolume (tts.service.soundStream, tts.service.originalVolume, 0);
			
			tts.service.tts.shutdown();
			tts.service.tts = null;
			}
		}

	@Override public void onError (String utteranceId)
		{
		tts.service.logLine ("TEXTOSPEECH ERROR: id = " + utteranceId);
		}
	
	@Override public void onError (String utteranceId, int code)
		{
		tts.service.logLine ("");
		tts.service.logLine ("TEXTOSPEECH ERROR: id = " + utteranceId + " code = " + code);
		tts.service.logTimestamped ("Available Voices");
		
		// On an error with a code, every voice the engine reports is written to the log after the
		// message.
		Set <Voice> set = tts.service.tts.getVoices();
		for (Voice v : set)
			{
			String voiceName = v.getName ();
			tts.service.logLine (voiceName);
			}
		tts.service.logLine ("");
		}

	@Override public void onStart (String utteranceId)
		{
		if (utteranceId.equals ("tts_text1_id"))
			{
			tts.service.audioManager.setStreamVolume (tts.service.soundStream, tts.volume, 0);
			}
		}

	TtsProgressListener (TtsInitListener tts)
		{
		this.tts = tts;
		}
	}
