/*
 * Drives TextSpeaker through Robolectric's text-to-speech shadow. The test fires the engine's init
 * callback by hand, then checks the spoken text and its locale, or that nothing was spoken and the
 * engine field was cleared.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TextSpeakerTest {
    @Test
    public void speaksTheGivenTextInTheGivenLanguage() {
        TextSpeaker speaker = new TextSpeaker(RuntimeEnvironment.getApplication(), "Olá mundo", "pt-BR");
        TextToSpeech tts = speaker.tts;
        ShadowTextToSpeech shadow = shadowOf(tts);
        // Speech is expected to come from the init callback, which the shadow does not fire on its
        // own, so the test calls it.
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals("Olá mundo", shadow.getLastSpokenText());
        assertEquals(new Locale("pt", "BR"), shadow.getCurrentLanguage());
    }

    @Test
    public void emptyTextSpeaksNothingAndReleasesTheEngine() {
        TextSpeaker speaker = new TextSpeaker(RuntimeEnvironment.getApplication(), "", null);
        TextToSpeech tts = speaker.tts;
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertNull(shadowOf(tts).getLastSpokenText());
        // The local tts keeps the old engine for the shadow query above, while the field itself is
        // expected to be null after init.
        assertNull(speaker.tts);
    }
}
