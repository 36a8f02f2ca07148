/*
 * Translates small integer codes, numbered from 1, into the numeric values or names they stand
 * for. Two decoders search a code list for the code that maps back to a given value. Further
 * helpers build strings, format dates, stage preferences and fill maps, and several pass the built
 * text to sTracksBasic.logMessage. Every mapToX method accepts only its listed codes and throws
 * NullPointerException for anything else, so the decoders depend on codeValues and codeValues37
 * holding only mappable codes. Results are shorts, which hold 254 and 255 as positive values where
 * a Java byte could not.
 */
package app.util;

import android.content.SharedPreferences;

import androidx.fragment.app.TextJoins;

import com.cyratia.stracks.sTracksBasic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public abstract class ProtocolCodes {
    /**
     * Names codes 1 to 4. Any other code returns the four-letter string "null", not a null
     * reference, so a null check cannot detect an unknown code.
     */
    public static String codeName(int code) {
        if (code == 1) {
            return "CONTINUE";
        }
        if (code == 2) {
            return "MESG";
        }
        if (code == 3) {
            return "MESG_DEF";
        }
        if (code != 4) {
            return "null";
        }

        return "END_OF_FILE";
    }

    /**
     * Reverses mapToShortCode by walking codeValues37() in order and returning the first code
     * whose short equals value; for example, value 5 gives code 4. When nothing matches, as with 1
     * and 2, which no code maps to, the result is 37, the same as for 255. value is unboxed, so
     * null throws NullPointerException.
     */
    public static int decodeShortCode(Short value) {
        for (int code : codeValues37()) {
            if (value.shortValue() == mapToShortCode(code)) {
                return code;
            }
        }
        return 37;
    }

    public static int decodeCode(int code) {
        // Clearing bit 7 lets a flagged value match its base: 144 becomes 16, which code 2 maps
        // to, so 144 decodes to 2 if codeValues() contains 2.
        int normalized = code & (~128);
        for (int candidate : codeValues()) {
            if (mapToByteCode(candidate) == normalized) {
                return candidate;
            }
        }
        // The fallback 13 is the code mapToByteCode pairs with -1.
        return 13;
    }

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    /**
     * Builds a new SimpleDateFormat in the default locale and time zone on each call; an invalid
     * pattern throws IllegalArgumentException.
     */
    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Appends to the caller's builder, which keeps both strings afterward, and returns its whole
     * content, not just the two parts.
     */
    public static String appendAndBuild(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /**
     * Only stages the string in the editor, so nothing persists until the caller applies or
     * commits it. The returned builder is new, holds just prefix, and has no tie to the editor.
     */
    public static StringBuilder putPrefAndAppend(SharedPreferences.Editor editor, String key, String value, String prefix) {
        editor.putString(key, value);
        return new StringBuilder().append(prefix);
    }

    public static StringBuilder startBuilder(String value) {
        return new StringBuilder().append(value);
    }

    /**
     * Keys are autoboxed to Integer in the raw map. A repeated key keeps the later value, so
     * passing 1 for both k1 and k2 leaves v2 under 1.
     */
    public static void putFourEntries(int k1, HashMap map, String v1, int k2, String v2, int k3, String v3, int k4, String v4) {
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
    }

    /**
     * The three append-and-send methods mutate the caller's builder and log its whole accumulated
     * text, so reusing one builder logs every earlier part again.
     */
    public static void appendIntAndSend(StringBuilder builder, int value, sTracksBasic basic) {
        builder.append(value);
        basic.logMessage(builder.toString());
    }

    public static void appendStringAndSend(StringBuilder builder, String value, sTracksBasic basic) {
        builder.append(value);
        basic.logMessage(builder.toString());
    }

    public static void appendBoolAndSend(StringBuilder builder, boolean value, sTracksBasic basic) {
        builder.append(value);
        basic.logMessage(builder.toString());
    }

    /**
     * Each code list comes from TextJoins.ordinals with the given size. decodeCode reads the 13
     * list and decodeShortCode the 37 list, matching the highest codes that mapToByteCode and
     * mapToShortCode accept.
     */
    public static int[] codeValues() {
        return TextJoins.ordinals(13);
    }

    public static int[] codeValues17() {
        return TextJoins.ordinals(17);
    }

    public static int[] codeValues37() {
        return TextJoins.ordinals(37);
    }

    /**
     * Puts mapToFlag's result in the high nibble, so code 1 gives 16 and code 2 gives 32.
     * mapToZero returns 0 for both accepted codes, so the low nibble stays 0.
     */
    public static final int encodeNibble(int code) {
        int map = mapToFlag(code) << 4;
        mapToZero(code);
        return map | 0;
    }

    /**
     * Codes 1 to 12 map to 11, 16 to 19, 25, and 119 to 124. Code 13 maps to -1, which has bit 7
     * set, so decodeCode's masked value can never equal it; 13 comes back only as decodeCode's
     * fallback.
     */
    public static int mapToByteCode(int code) {
        if (code == 1) {
            return 11;
        }
        if (code == 2) {
            return 16;
        }
        if (code == 3) {
            return 17;
        }
        if (code == 4) {
            return 18;
        }
        if (code == 5) {
            return 19;
        }
        if (code == 6) {
            return 25;
        }
        if (code == 7) {
            return 119;
        }
        if (code == 8) {
            return 120;
        }
        if (code == 9) {
            return 121;
        }
        if (code == 10) {
            return 122;
        }
        if (code == 11) {
            return 123;
        }
        if (code == 12) {
            return 124;
        }
        if (code != 13) {
            // throw null raises NullPointerException, the failure every mapToX method here uses
            // for codes outside its table.
            throw null;
        }

        return -1;
    }

    /**
     * Accepts only codes 1 and 2 and returns each unchanged.
     */
    public static int mapToFlag(int code) {
        if (code == 1) {
            return 1;
        }
        if (code != 2) {
            throw null;
        }

        return 2;
    }

    /**
     * Gives 0 for codes 1 and 2 and throws for any other code.
     */
    public static int mapToZero(int code) {
        if (code == 1) {
            return 0;
        }
        if (code != 2) {
            throw null;
        }

        return 0;
    }

    /**
     * Maps 1 to 0, 2 to 1 and 3 to 255; mapToBinaryCode returns the same three values.
     */
    public static short mapToShortFlag(int code) {
        if (code == 1) {
            return (short) 0;
        }
        if (code == 2) {
            return (short) 1;
        }
        if (code != 3) {
            throw null;
        }

        return (short) 255;
    }

    /**
     * Code 1 maps to 0 and codes 2 to 27 map to code plus one, so no code gives 1 or 2. From 28
     * the values jump to 32, 33, 36, then 42 to 47, and 37 maps to 255; for example, code 30 gives
     * 36.
     */
    public static short mapToShortCode(int code) {
        return switch (code) {
            case 1 -> (short) 0;
            case 2 -> (short) 3;
            case 3 -> (short) 4;
            case 4 -> (short) 5;
            case 5 -> (short) 6;
            case 6 -> (short) 7;
            case 7 -> (short) 8;
            case 8 -> (short) 9;
            case 9 -> (short) 10;
            case 10 -> (short) 11;
            case 11 -> (short) 12;
            case 12 -> (short) 13;
            case 13 -> (short) 14;
            case 14 -> (short) 15;
            case 15 -> (short) 16;
            case 16 -> (short) 17;
            case 17 -> (short) 18;
            case 18 -> (short) 19;
            case 19 -> (short) 20;
            case 20 -> (short) 21;
            case 21 -> (short) 22;
            case 22 -> (short) 23;
            case 23 -> (short) 24;
            case 24 -> (short) 25;
            case 25 -> (short) 26;
            case 26 -> (short) 27;
            case 27 -> (short) 28;
            case 28 -> (short) 32;
            case 29 -> (short) 33;
            case 30 -> (short) 36;
            case 31 -> (short) 42;
            case 32 -> (short) 43;
            case 33 -> (short) 44;
            case 34 -> (short) 45;
            case 35 -> (short) 46;
            case 36 -> (short) 47;
            case 37 -> (short) 255;
            default -> throw null;
        };
    }

    /**
     * Codes 1 to 7 return themselves. Codes 8 to 18 jump to 9, 10, 11, 14, 15, 20, 28, 32, 34, 35
     * and 40, and codes 19 to 21 give 247, 254 and 255.
     */
    public static short mapToSmallCode(int code) {
        if (code == 1) {
            return (short) 1;
        }
        if (code == 2) {
            return (short) 2;
        }
        if (code == 3) {
            return (short) 3;
        }
        if (code == 4) {
            return (short) 4;
        }
        if (code == 5) {
            return (short) 5;
        }
        if (code == 6) {
            return (short) 6;
        }
        if (code == 7) {
            return (short) 7;
        }
        if (code == 8) {
            return (short) 9;
        }
        if (code == 9) {
            return (short) 10;
        }
        if (code == 10) {
            return (short) 11;
        }
        if (code == 11) {
            return (short) 14;
        }
        if (code == 12) {
            return (short) 15;
        }
        if (code == 13) {
            return (short) 20;
        }
        if (code == 14) {
            return (short) 28;
        }
        if (code == 15) {
            return (short) 32;
        }
        if (code == 16) {
            return (short) 34;
        }
        if (code == 17) {
            return (short) 35;
        }
        if (code == 18) {
            return (short) 40;
        }
        if (code == 19) {
            return (short) 247;
        }
        if (code == 20) {
            return (short) 254;
        }
        if (code != 21) {
            throw null;
        }

        return (short) 255;
    }

    public static short mapToBinaryCode(int code) {
        if (code == 1) {
            return (short) 0;
        }
        if (code == 2) {
            return (short) 1;
        }
        if (code != 3) {
            throw null;
        }

        return (short) 255;
    }

    /**
     * Codes 1 to 9 give code minus one (0 to 8), so 4 gives 3, and code 10 gives 255.
     */
    public static short mapToIndexCode(int code) {
        if (code == 1) {
            return (short) 0;
        }
        if (code == 2) {
            return (short) 1;
        }
        if (code == 3) {
            return (short) 2;
        }
        if (code == 4) {
            return (short) 3;
        }
        if (code == 5) {
            return (short) 4;
        }
        if (code == 6) {
            return (short) 5;
        }
        if (code == 7) {
            return (short) 6;
        }
        if (code == 8) {
            return (short) 7;
        }
        if (code == 9) {
            return (short) 8;
        }
        if (code != 10) {
            throw null;
        }

        return (short) 255;
    }

    /**
     * Codes 1 to 49 give code minus one (0 to 48); codes 50 and 51 give 254 and 255.
     */
    public static short mapToByteIndex(int code) {
        return switch (code) {
            case 1 -> (short) 0;
            case 2 -> (short) 1;
            case 3 -> (short) 2;
            case 4 -> (short) 3;
            case 5 -> (short) 4;
            case 6 -> (short) 5;
            case 7 -> (short) 6;
            case 8 -> (short) 7;
            case 9 -> (short) 8;
            case 10 -> (short) 9;
            case 11 -> (short) 10;
            case 12 -> (short) 11;
            case 13 -> (short) 12;
            case 14 -> (short) 13;
            case 15 -> (short) 14;
            case 16 -> (short) 15;
            case 17 -> (short) 16;
            case 18 -> (short) 17;
            case 19 -> (short) 18;
            case 20 -> (short) 19;
            case 21 -> (short) 20;
            case 22 -> (short) 21;
            case 23 -> (short) 22;
            case 24 -> (short) 23;
            case 25 -> (short) 24;
            case 26 -> (short) 25;
            case 27 -> (short) 26;
            case 28 -> (short) 27;
            case 29 -> (short) 28;
            case 30 -> (short) 29;
            case 31 -> (short) 30;
            case 32 -> (short) 31;
            case 33 -> (short) 32;
            case 34 -> (short) 33;
            case 35 -> (short) 34;
            case 36 -> (short) 35;
            case 37 -> (short) 36;
            case 38 -> (short) 37;
            case 39 -> (short) 38;
            case 40 -> (short) 39;
            case 41 -> (short) 40;
            case 42 -> (short) 41;
            case 43 -> (short) 42;
            case 44 -> (short) 43;
            case 45 -> (short) 44;
            case 46 -> (short) 45;
            case 47 -> (short) 46;
            case 48 -> (short) 47;
            case 49 -> (short) 48;
            case 50 -> (short) 254;
            case 51 -> (short) 255;
            default -> throw null;
        };
    }

    /**
     * Codes 1 to 60 give code minus one (0 to 59); codes 61 and 62 give 254 and 255, the same
     * shape as mapToByteIndex with a longer run.
     */
    public static short mapToIndex(int code) {
        return switch (code) {
            case 1 -> (short) 0;
            case 2 -> (short) 1;
            case 3 -> (short) 2;
            case 4 -> (short) 3;
            case 5 -> (short) 4;
            case 6 -> (short) 5;
            case 7 -> (short) 6;
            case 8 -> (short) 7;
            case 9 -> (short) 8;
            case 10 -> (short) 9;
            case 11 -> (short) 10;
            case 12 -> (short) 11;
            case 13 -> (short) 12;
            case 14 -> (short) 13;
            case 15 -> (short) 14;
            case 16 -> (short) 15;
            case 17 -> (short) 16;
            case 18 -> (short) 17;
            case 19 -> (short) 18;
            case 20 -> (short) 19;
            case 21 -> (short) 20;
            case 22 -> (short) 21;
            case 23 -> (short) 22;
            case 24 -> (short) 23;
            case 25 -> (short) 24;
            case 26 -> (short) 25;
            case 27 -> (short) 26;
            case 28 -> (short) 27;
            case 29 -> (short) 28;
            case 30 -> (short) 29;
            case 31 -> (short) 30;
            case 32 -> (short) 31;
            case 33 -> (short) 32;
            case 34 -> (short) 33;
            case 35 -> (short) 34;
            case 36 -> (short) 35;
            case 37 -> (short) 36;
            case 38 -> (short) 37;
            case 39 -> (short) 38;
            case 40 -> (short) 39;
            case 41 -> (short) 40;
            case 42 -> (short) 41;
            case 43 -> (short) 42;
            case 44 -> (short) 43;
            case 45 -> (short) 44;
            case 46 -> (short) 45;
            case 47 -> (short) 46;
            case 48 -> (short) 47;
            case 49 -> (short) 48;
            case 50 -> (short) 49;
            case 51 -> (short) 50;
            case 52 -> (short) 51;
            case 53 -> (short) 52;
            case 54 -> (short) 53;
            case 55 -> (short) 54;
            case 56 -> (short) 55;
            case 57 -> (short) 56;
            case 58 -> (short) 57;
            case 59 -> (short) 58;
            case 60 -> (short) 59;
            case 61 -> (short) 254;
            case 62 -> (short) 255;
            default -> throw null;
        };
    }
}
