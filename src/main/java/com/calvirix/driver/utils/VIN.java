package com.calvirix.driver.utils;

/**
 * Vehicle identification number check (ISO 3779, with the North American check digit at
 * position 9).
 */
public final class VIN {

    public static final int VALID = 0;
    public static final int INVALID_LENGTH = 1;
    public static final int INVALID_CHARACTER = 2;
    public static final int INVALID_CHECK_DIGIT = 3;

    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    // Transliteration of A..Z; I, O and Q are not allowed in a VIN.
    private static final int[] LETTER_VALUES = {1, 2, 3, 4, 5, 6, 7, 8, -1, 1, 2, 3, 4, 5, -1, 7, -1, 9, 2, 3, 4, 5, 6, 7, 8, 9};

    public static class Result {
        public int status;

        Result(int status) {
            this.status = status;
        }
    }

    private VIN() {
    }

    /**
     * status is VALID (0) for 17 allowed characters whose weighted sum mod 11 is the check digit
     * (10 written as X); otherwise the first rule it breaks.
     */
    public static Result isValid(String vin) {
        if (vin == null || vin.length() != 17) return new Result(INVALID_LENGTH);
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int value = value(Character.toUpperCase(vin.charAt(i)));
            if (value < 0) return new Result(INVALID_CHARACTER);
            sum += value * WEIGHTS[i];
        }
        int check = sum % 11;
        char expected = check == 10 ? 'X' : (char) ('0' + check);
        return new Result(Character.toUpperCase(vin.charAt(8)) == expected ? VALID : INVALID_CHECK_DIGIT);
    }

    private static int value(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'A' && c <= 'Z') return LETTER_VALUES[c - 'A'];
        return -1;
    }
}
