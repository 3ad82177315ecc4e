package com.example.david.drawtest;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class toneGeneratorHelper {


    /************************************************************************************************************************************
     *
     *
     * this class is used to generate and play a tone during a period of time using the AudioTrack java class provided by android
     *
     *
     ***********************************************************************************************************************************/


    private int duration = 3;//duration of the tone in seconds
    /**
     * With the defaults, 3 s at 8000 Hz gives 24000 samples and 48000 bytes.
     */
    private int sampleRate = 8000;//sampleRate for the tone
    private int numSamples = duration * sampleRate;//total number of samples for the tone
    private double sample[] = new double[numSamples];//holds the sample values for the generated tone
    private double freqOfTone = 440; // Frequency of the tone
    /**
     * Two bytes per 16-bit sample. Until getTone runs this buffer stays all zeros, so playSound
     * plays silence.
     */
    private byte generatedSnd[] = new byte[2 * numSamples];//holds the generated sound


    public toneGeneratorHelper() {

    }


    /***********************************************************************************************************************************
     *
     *
     * this method takes the tone Duration (in milliseconds), samplerate and frequency and uses them to generate the tone
     *
     *
     * **********************************************************************************************************************************/
    public void getTone(int Duration,int SampleRate,int Frequency){
        // duration keeps whole seconds; the samples are counted from the milliseconds, so 2500 ms
        // at 8000 Hz gives 20000 samples and 500 ms gives 4000.
        duration = Duration/1000;
        sampleRate = SampleRate;
        freqOfTone = Frequency;
        numSamples = (int) ((long) Duration * sampleRate / 1000);//total number of samples for the tone
        sample = new double[numSamples];//holds the sample values for the generated tone
        generatedSnd = new byte[2 * numSamples];


        generateTone();
    }

    private void generateTone() {

        for (int i = 0; i < numSamples; ++i) {
            // The angle is 2π·i·f/sr. At 8000 Hz and 440 Hz one cycle spans about 18.18 samples,
            // and values lie in -1..1.
            sample[i] = Math.sin((2 * Math.PI * i / (sampleRate / freqOfTone)));
        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        for (final double dVal : sample) {
            // scale to maximum amplitude
            final short val = (short) ((dVal * Short.MAX_VALUE));
            // in 16 bit wav PCM, first byte is the low order byte
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            // Low byte first, then high byte: -1 becomes 0xFF, 0xFF and 32767 becomes 0xFF, 0x7F.
            // This matches ENCODING_PCM_16BIT in playSound.
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
    }

    public void playSound() {
        // MODE_STATIC with a buffer sized to the whole tone, so all data is written before play.
        // sampleRate must be the one used when the tone was generated.
        final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
                AudioTrack.MODE_STATIC);
        audioTrack.write(generatedSnd, 0, generatedSnd.length);
        audioTrack.play();
    }
}
