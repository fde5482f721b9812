/*
 * Turns a fixed Base64 constant into text by decoding it to bytes, building a string from them and
 * XOR-ing each character with a repeating key. getDecodedString supplies both constants, and
 * MainActivity passes its result to the BillingProcessor constructor.
 */
package com.evvivan.playserviceshelp.util;

import android.util.Base64;

public class XorDecoder {

    /**
     * new String(bytes) uses the platform default charset, so the characters being XOR-ed depend
     * on that charset.
     */
    static String decode(String val, String key) {
        String base64EncodedString = val;
        byte[] fromBase64 = Base64.decode(base64EncodedString, Base64.DEFAULT);
        String toEncodedString = new String(fromBase64);
        return xor(toEncodedString, key);
    }

    /**
     * The key repeats cyclically: with the 9-character key, character 9 of the input uses key
     * character 0, and an empty key would throw ArithmeticException from the modulo.
     */
    private static String xor(String str, final String key) {
        char[] cArrStr = str.toCharArray();
        int intStrLength = cArrStr.length;
        char[] cArrKey = key.toCharArray();
        int intKeyLength = cArrKey.length;
        // The output always has the same length as the input, since each input character maps to
        // exactly one output character.
        char[] cArrayDe = new char[intStrLength];
        for (int i = 0; i < intStrLength; i++) {
            cArrayDe[i] = (char) (cArrStr[i] ^ cArrKey[i % intKeyLength]);
        }
        return new String(cArrayDe);
    }

    /**
     * Builds a new decoded string on every call; nothing is cached.
     */
    public String getDecodedString() {
        String base64EncodedString = "OAIlNRsqNAgvEiAdHzkpMn8aRQktJhcGNAciNgo9TxMNPA8vNiwnNBMRMAdbHTI+OyR3RHZUOyhZJDsxLxwMBAkbPBMONnUuJgA+DhM0Aj4iLSdULnklQyImQ3krDzUpN2krOiMeQBxrMCcrF3IkQDsKTRwgAwohBwsKOi8EBwILTx8BRgIrGC4/DmQJBC5aRDENRxozRyddEAUrOTZ4NjY1GXgaNDQ2ESAdABwKJAEqDAgkESMWOiczLQ9CDBMOLWo2Gj8iWj4JHQssHikmOHwHHGN3DwI4OiMLDiI1TBYrICxHBmsIXi04TBEEFR85ETM8GCcaTjUPPSoiJC8OXCAZTQQkJwkGM2ErPw1CORo8HGMlL3UlFD4hIicnET8LRRMbIDkEGjFUODE1JCoPNhw3I2QIECsNQSgvBRstPhw0PBcrQgEhPn0WJCNVDGRaIxsvJT8kLWANAgZ0BjUsG3pfQgMOORMlIQooEwsFNm0eITIVOH1rDXMDHDhbTyYNRzEkMQo9NhA=";
        String key = "uKlwR@uFm";
        return decode(base64EncodedString, key);
    }

}
