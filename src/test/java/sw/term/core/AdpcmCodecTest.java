package sw.term.core;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

/** ADPCM audio from the SDK's codec factory: 16-bit mono PCM in, a quarter of its size out, and back. */
public class AdpcmCodecTest {
    @Test
    public void encodesAndDecodesPcm() {
        ByteBuffer pcm = ByteBuffer.allocate(640);
        for (int i = 0; i < 320; i++) pcm.putShort(i * 2, (short) (8000 * Math.sin(i / 5.0)));
        IAudioCodec encoder = SwMediaCodec.createAudioEnc(IAudioCodec.TYPE.ADPCM, 8000, 16, 1);
        ByteBuffer adpcm = ByteBuffer.allocate(160);
        assertEquals(160, encoder.inData(pcm, 0, 640, adpcm));
        IAudioCodec decoder = SwMediaCodec.createAudioDec(IAudioCodec.TYPE.ADPCM, 8000, 16, 1);
        assertEquals(640, decoder.inData(adpcm, 0, 160, ByteBuffer.allocate(640)));
    }
}
