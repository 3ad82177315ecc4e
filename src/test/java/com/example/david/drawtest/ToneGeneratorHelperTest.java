package com.example.david.drawtest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** toneGeneratorHelper: a tone shorter than a second is generated and played. */
@RunWith(RobolectricTestRunner.class)
public class ToneGeneratorHelperTest {

    @Test
    public void toneShorterThanASecondPlays() {
        toneGeneratorHelper tone = new toneGeneratorHelper();
        tone.getTone(500, 8000, 440);
        tone.playSound();
    }
}
