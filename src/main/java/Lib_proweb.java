public class Lib_proweb {

    private static final String ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Base64 of the chars of text taken as bytes (0..255).
     */
    static public String base64_encode(String text) {
        StringBuffer out = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i += 3) {
            int n = (text.charAt(i) & 0xFF) << 16;
            if (i + 1 < length)
                n |= (text.charAt(i + 1) & 0xFF) << 8;
            if (i + 2 < length)
                n |= text.charAt(i + 2) & 0xFF;
            out.append(ALPHABET.charAt((n >> 18) & 63));
            out.append(ALPHABET.charAt((n >> 12) & 63));
            out.append(i + 1 < length ? ALPHABET.charAt((n >> 6) & 63) : '=');
            out.append(i + 2 < length ? ALPHABET.charAt(n & 63) : '=');
        }
        return out.toString();
    }

    /**
     * The bytes that Base64 text holds, as chars 0..255; other chars than the alphabet are skipped.
     */
    static public String base64_decode(String text) {
        StringBuffer out = new StringBuffer();
        int n = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            int digit = ALPHABET.indexOf(text.charAt(i));
            if (digit < 0)
                continue;
            n = (n << 6) | digit;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.append((char) ((n >> bits) & 0xFF));
            }
        }
        return out.toString();
    }

    /**
     * The chars of text taken as bytes and decoded in charset; onError when that fails.
     */
    static public String encode(String text, String charset, String onError) {
        byte[] data = new byte[text.length()];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) text.charAt(i);
        try {
            return new String(data, charset);
        } catch (Exception e) {
            return onError;
        }
    }

}
