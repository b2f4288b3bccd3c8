/*
 * Derives a repeatable password-like string from a phrase. Spaces are removed and the phrase is
 * lowercased. Each output character comes from an MD5 hash of the phrase plus its position,
 * rotated, and the finished string is rotated once more.
 */
package to.lookup.lookupto.utils;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Key {
    /**
     * To get the pass phrase for the given string
     */
    public String getPassPhrase(String pastPhrase, int length, Boolean isCap, Boolean isSp, Boolean isNum) {
        String passPhrase = "";
        if (!TextUtils.isEmpty(pastPhrase)) {
            final String tPassPhrase = pastPhrase.replaceAll(" ", "");
            for (int count = 0; count < length; count++) {
                passPhrase += getChar(tPassPhrase.toLowerCase(), count, isCap, isSp, isNum);
            }
            // Rotates by the first character's code modulo the length, so length must be at least
            // 1 here, because charAt(0) throws on an empty result.
            passPhrase = rotateStr(passPhrase, passPhrase.charAt(0) % passPhrase.length());
        }
        return passPhrase;
    }

    private char getChar(String passPhrase, int position, Boolean isCap, Boolean isSp, Boolean isNum) {
        final String tStr = rotateStr(passPhrase + position, position);
        final String hashVal = getMd5Hash(tStr);
        // The last 8 hex digits give a value from 0 to 2^32 - 1, so Math.abs never changes it.
        final long mCode = Long.parseLong(hashVal.substring(24, 32), 16);
        position++;
        // Using the 1-based position, multiples of 3 give a digit, other multiples of 4 give a
        // capital and other multiples of 5 give a symbol, each only when its flag is true. For 12
        // characters with every flag on, positions 3, 6, 9 and 12 are digits, 4 and 8 are
        // capitals, and 5 and 10 are symbols.
        return isNum && position % 3 == 0 ? "1234567890".charAt((int) (Math.abs(mCode) % "1234567890".length())) :
                (isCap && (position % 4 == 0) ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt((int) (Math.abs(mCode) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length())) :
                        (isSp && (position % 5 == 0) ? "()-.?[]_~!#$^*-+=|{}".charAt((int) (Math.abs(mCode) % "()-.?[]_~!#$^*-+=|{}".length())) :
                                "abcdefghijklmnopqrstuvwxyz".charAt((int) (Math.abs(mCode) % "abcdefghijklmnopqrstuvwxyz".length()))));
    }

    private String getMd5Hash(String text) {
        String hashtext;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] messageDigest = m.digest(text.getBytes());
            BigInteger no = new BigInteger(1, messageDigest);
            hashtext = no.toString(16);
            // Padding to 32 digits keeps substring(24, 32) in range when the hash has leading
            // zeros.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
        } catch (NoSuchAlgorithmException ex) {
            hashtext = null;
        }
        return hashtext;
    }

    private String rotateStr(String password, final int shiftVal) {
        String tStr = "";
        // Moves the first shiftVal characters to the end. A shift past the end first doubles the
        // text: "abc" with shift 5 becomes "abcabc" and then "cabcab".
        if (shiftVal > (password.length() - 1)) {
            while (password.length() < shiftVal) {
                password += password;
            }
        }
        for (int count = shiftVal; count < password.length(); count++) {
            tStr += password.charAt(count);
        }
        for (int count = 0; count < shiftVal; count++) {
            tStr += password.charAt(count);
        }
        return tStr;
    }
}
