// Stand-in for the broadcaster library's AMR-NB encoder (native code that can't be had). Not a
// real codec, but real framing: each 320-byte block of 8 kHz 16-bit PCM (20 ms) becomes one
// AMR-NB 12.2 kbit/s frame of 32 bytes, the header 0x3C followed by 31 payload bytes (244 bits,
// the last 4 bits zero) taken from the block's samples. A short last block is padded with silence.
package com.bambuser.broadcaster;

public class AmrEncoder {
    private static final int PCM_BLOCK = 320;
    private static final int FRAME_SIZE = 32;
    private static final int MODE_122 = 7;

    /**
     * Encodes pcm[offset, offset + length) into out[0..] and returns the number of bytes written.
     * The stand-in always writes 12.2 kbit/s frames, whatever mode is asked for.
     */
    public int encode(byte[] pcm, int offset, int length, byte[] out, int mode) {
        int written = 0;
        for (int block = 0; block < length && written + FRAME_SIZE <= out.length; block += PCM_BLOCK) {
            out[written] = (byte) ((MODE_122 << 3) | 0x04);
            for (int i = 0; i < FRAME_SIZE - 1; i++) {
                // The high byte of every fifth sample of the block.
                int pos = block + i * 10 + 1;
                out[written + 1 + i] = pos < length ? pcm[offset + pos] : 0;
            }
            out[written + FRAME_SIZE - 1] &= (byte) 0xF0;
            written += FRAME_SIZE;
        }
        return written;
    }
}
