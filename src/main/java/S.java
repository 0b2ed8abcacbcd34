/**
 * Strings.
 */
public class S {

    static public int charCode(String s, int i) {
        return s.charAt(i);
    }

    /**
     * Replaces the char at index i: setCharCode("abc", 'X', 1) gives "aXc".
     */
    static public String setCharCode(String s, int code, int i) {
        return s.substring(0, i) + (char) code + s.substring(i + 1);
    }

    /**
     * Throws NumberFormatException on text that is not a decimal integer.
     */
    static public int parseInt(String s) {
        return Integer.parseInt(s);
    }

}
