package SeldeRo;

/**
 * Static, null-safe helpers.
 */
public final class Util {

    private Util() {
    }

    /**
     * @return the text read as an int, or defaultValue when it is null or no int.
     */
    public static int toInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
