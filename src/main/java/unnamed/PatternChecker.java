/*
 * Classifies a string of 14 to 17 characters, returning 0 when no rejected pattern is found and
 * otherwise one of the negative codes described below.
 */
package unnamed;

public final class PatternChecker {
    /**
     * Later checks override earlier ones, so -3 beats -1 and -1 beats -2. Example with 14
     * characters: "abcdefghijklmn" has 13 ascending steps, which reaches the threshold of 12, so
     * the result is -2. "aaaaaaaaaaaaaa" has 13 repeats, which reaches 13, so the result is -1.
     * The ascending check tolerates one break in the run.
     */
    public static int checkPattern(String password) {
        int result;
        if (password != null && password.length() >= 14 && password.length() <= 17) {
            int length = password.length();
            char[] charArray = password.toCharArray();
            int specialCount = length > 0 && isSpecialChar(charArray[0]) ? 1 : 0;
            int ascendingCount = 0;
            int repeatCount = 0;
            for (int i = 1; i < length; i++) {
                if (charArray[i - 1] == charArray[i]) {
                    repeatCount++;
                } else if (charArray[i - 1] + 1 == charArray[i]) {
                    ascendingCount++;
                }
                if (isSpecialChar(charArray[i])) {
                    specialCount++;
                }
            }
            // -2: ascending sequence, -1: one repeated character, -3: contains a non-alphanumeric character
            result = ascendingCount >= length - 2 ? -2 : 0;
            if (repeatCount >= length - 1) {
                result = -1;
            }
            if (specialCount > 0) {
                result = -3;
            }
        } else {
            // null or length outside 14..17
            result = -4;
        }
        return result;
    }

    /**
     * Returns true for any character outside ASCII 0-9, a-z and A-Z, which includes spaces and
     * non-Latin letters.
     */
    private static boolean isSpecialChar(char ch) {
        if (ch < '0' || ch > '9') {
            if (ch < 'a' || ch > 'z') {
                if (ch < 'A' || ch > 'Z') {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }
}
