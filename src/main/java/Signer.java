/**
 * Signs a text with the hex MD5 digest of its bytes. CLDC has no MessageDigest, so the digest is
 * worked out here.
 */
public final class Signer {
    private static final int[] SHIFTS = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final int[] SINES = new int[64];
    private static final String HEX = "0123456789abcdef";

    static {
        for (int i = 0; i < 64; i++) {
            // Each entry is |sin(i+1)| scaled by 2^32. The cast goes through long so that the low
            // 32 bits are kept. A direct double-to-int cast would clamp every value above 2^31-1
            // to Integer.MAX_VALUE.
            SINES[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    public final String sign(String text) {
        byte[] msg = text.getBytes();
        // The message is padded with 0x80, zeros and its bit length to whole 64-byte blocks.
        int blocks = (msg.length + 8) / 64 + 1;
        byte[] data = new byte[blocks * 64];
        System.arraycopy(msg, 0, data, 0, msg.length);
        data[msg.length] = (byte) 0x80;
        long bits = (long) msg.length * 8;
        for (int i = 0; i < 8; i++) {
            // The bit length is stored low byte first in the last 8 bytes.
            data[data.length - 8 + i] = (byte) (bits >>> (8 * i));
        }
        int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
        int[] x = new int[16];
        for (int block = 0; block < blocks; block++) {
            for (int i = 0; i < 16; i++) {
                int o = block * 64 + i * 4;
                // Words are read little-endian. The top byte needs no 0xff mask, because << 24
                // shifts its sign bits out of the int.
                x[i] = (data[o] & 0xff) | (data[o + 1] & 0xff) << 8 | (data[o + 2] & 0xff) << 16 | data[o + 3] << 24;
            }
            int a = h[0], b = h[1], c = h[2], d = h[3];
            for (int i = 0; i < 64; i++) {
                int round = i >> 4;
                int f;
                int k;
                if (round == 0) {
                    f = (b & c) | (~b & d);
                    k = i;
                } else if (round == 1) {
                    f = (d & b) | (~d & c);
                    // For example, i=16 gives 81&15 = 1, i=32 gives 101&15 = 5 and i=48 gives
                    // 336&15 = 0.
                    k = (5 * i + 1) & 15;
                } else if (round == 2) {
                    f = b ^ c ^ d;
                    k = (3 * i + 5) & 15;
                } else {
                    f = c ^ (b | ~d);
                    k = (7 * i) & 15;
                }
                int sum = a + f + SINES[i] + x[k];
                // For example, i=17 is round 1, so the index is 4|1 = 5, which gives a shift of 9.
                int s = SHIFTS[(round << 2) | (i & 3)];
                a = d;
                d = c;
                c = b;
                // This is a left rotate by s. With s between 4 and 23, 32-s never reaches 0 or 32.
                b += sum << s | sum >>> (32 - s);
            }
            h[0] += a;
            h[1] += b;
            h[2] += c;
            h[3] += d;
        }
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            // Output bytes are taken low byte first from each word, and each byte gives its high
            // nibble first.
            int v = h[i >> 2] >>> (8 * (i & 3)) & 0xff;
            hex.append(HEX.charAt(v >> 4)).append(HEX.charAt(v & 15));
        }
        return hex.toString();
    }
}
