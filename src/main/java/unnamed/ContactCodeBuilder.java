/*
 * Builds three fixed strings (an account key, a check code and an id code) entirely in the
 * constructor, by splicing together pieces of string literals, literal lengths, a computed table
 * of primes and a run of digits. The constructor takes no input, so every instance yields the same
 * three values, and the getters only hand them out. Each step slices the strings at offsets that
 * depend on the exact lengths produced by the steps before it. The steps must therefore run in
 * this order, and changing any literal or offset shifts every later index and can raise
 * StringIndexOutOfBoundsException. The last step lowercases all three results.
 */
package unnamed;

import android.annotation.SuppressLint;

public class ContactCodeBuilder {
    /**
     * The three fields are assigned only in the constructor and serve as working buffers there;
     * their intermediate values also feed one another, for example checkCode lengths are spliced
     * into idCode and accountKey.
     */
    private String accountKey;
    private String checkCode;
    private String idCode;

    /**
     * DefaultLocale is suppressed because the constructor calls toUpperCase and toLowerCase
     * without a Locale argument.
     */
    @SuppressLint({"DefaultLocale"})
    public ContactCodeBuilder() {
        // Fills the array with the first 25 primes in ascending order, seeded with 2 and 3, so
        // primes[k] is the (k+1)th prime and later steps index into it by position.
        int[] primes = new int[25];
        primes[0] = 2;
        primes[1] = 3;
        // Each pass fills index i + 1, so i runs from 1 to length - 2 to fill indices 2 through
        // 24.
        for (int i = 1; i < primes.length - 1; i++) {
            int num = primes[i];
            boolean isFinish;
            // Steps through odd candidates above the last prime until one has no divisor among the
            // primes found so far; for example, after 7 the candidate 9 fails on 3 and 11 is
            // accepted.
            do {
                num += 2;
                isFinish = true;
                // The loop keeps testing after a divisor is found instead of breaking, which only
                // costs time; one hit is enough to reject the candidate.
                for (int j = 0; j < i; j++) {
                    if (num % primes[j] == 0) {
                        isFinish = false;
                    }
                }
            } while (!isFinish);
            primes[i + 1] = num;
        }
        // All three codes start from the same two-character literal through this chain of
        // assignments.
        this.idCode = "00";
        this.checkCode = this.idCode;
        this.accountKey = this.checkCode;
        this.accountKey += "Comfort Azure".substring(0, 1);
        this.checkCode = "Comfort Azure".substring(8, 9);
        // These loops only count, so ic ends as the combined length of the two literals.
        int ic = 0;
        for (int i2 = 0; i2 < "Townlink".length(); i2++) {
            ic++;
        }
        // Prefixes the check code with a digit equal to one more than the literal's length.
        this.checkCode = Integer.toString("ub-de".length() + 1) + this.checkCode;
        for (int i2 = 0; i2 < "Comfort Azure".length(); i2++) {
            ic++;
        }
        // Prepends that many 'F' characters; the later searches for 'F' rely on them being
        // present.
        for (int i3 = 0; i3 < "ub-de".length() + 1; i3++) {
            this.checkCode = "F" + this.checkCode;
        }
        this.idCode = this.idCode.concat(Integer.toString(ic));
        // Appends twice the current key length in decimal.
        this.accountKey = this.accountKey.concat(Integer.toString(this.accountKey.length() * 2));
        // If idCode holds no '2', indexOf returns -1 and idPart becomes "-1-1", which would shift
        // every later offset.
        String idPart = Integer.toString(this.idCode.indexOf("2"));
        idPart = idPart.concat(idPart);
        // The difference of the two literal lengths sets how many copies of accountKey's first
        // character are prepended to checkCode.
        int diffLength = "Townlink".length() - "ub-de".length();
        for (int i4 = 0; i4 < diffLength; i4++) {
            this.checkCode = this.accountKey.substring(0, 1).concat(this.checkCode);
        }
        String suffixIdCode2 = this.idCode.substring(this.idCode.length() - 2, this.idCode.length());
        // Rebuilds idCode as its first two characters, the doubled idPart, then its former last
        // two characters.
        this.idCode = this.idCode.substring(0, 2).concat(idPart).concat(suffixIdCode2);
        // The length difference can be negative, in which case a '-' sign also enters the key.
        this.accountKey = this.accountKey.concat(Integer.toString(this.checkCode.length() - this.accountKey.length()));
        String prefixIdCode1 = this.idCode.substring(0, 3);
        String socialNumber = "49283800000000";
        // Integer.valueOf accepts the leading zeros of the three-digit slice; 10 is then added to
        // it.
        int num2 = Integer.valueOf(socialNumber.substring(3, 6)).intValue() + 10;
        // Keeps the first three characters, inserts one digit of the literal, then the old
        // characters at 3 to 5, dropping anything past index 5.
        this.idCode = prefixIdCode1.concat(socialNumber.substring(3, 4)).concat(this.idCode.substring(3, 6));
        String suffixCheckCode = this.checkCode.substring(4);
        this.accountKey = this.accountKey.concat(this.accountKey.substring(4));
        String prefixCheckCode = this.checkCode.substring(0, 4);
        this.accountKey = this.accountKey.concat(socialNumber.substring(1, 2));
        // The number num2 is inserted after the first four characters of checkCode.
        this.checkCode = prefixCheckCode.concat(Integer.toString(num2)).concat(suffixCheckCode);
        // Inserts the current check code length minus 3 after idCode's second character, tying
        // idCode to checkCode's length at this point.
        this.idCode = this.idCode.substring(0, 2).concat(Integer.toString(this.checkCode.length() - 3)) + this.idCode.substring(2);
        String tmpKey = "Comfort Azure".substring("Comfort Azure".length() - 1).toUpperCase();
        String prefixAccountKey = this.accountKey.substring(0, 6);
        this.idCode = this.idCode.substring(0, 2) + "Cornshead".substring(0, 1) + this.idCode.substring(2);
        this.accountKey = prefixAccountKey.concat(tmpKey) + this.accountKey.substring(6);
        String purseWalletNumber = Integer.toString(this.checkCode.length() - 3);
        // With n = checkCode length - 3, inserts (n - 3) * 100 + n * 9 after index 9; for n = 10
        // that is 700 + 90 = 790.
        this.checkCode = this.checkCode.substring(0, 9) + Integer.toString((((Integer.valueOf(purseWalletNumber).intValue() - 3) * 100) + (Integer.valueOf(purseWalletNumber).intValue() * 9))) + this.checkCode.substring(9);
        int code = 0;
        // Builds 0123456789 digit by digit, which is the int 123456789 and stays within int range;
        // Integer.toString drops the leading zero, so the later substrings index into "123456789".
        for (int i5 = 0; i5 < 10; i5++) {
            code = (code * 10) + i5;
        }
        this.checkCode = this.checkCode.substring(0, 13) + "49283800000000".charAt(1) + this.checkCode.substring(13);
        this.idCode = this.idCode.substring(0, 6).concat(Integer.toString(code).substring(4, 6)) + this.idCode.substring(6);
        String prefixAccountKey2 = this.accountKey.substring(0, 6);
        String suffixAccountKey1 = this.accountKey.substring(6);
        this.accountKey = prefixAccountKey2.concat(Integer.toString(code).substring(1, 3)).concat(suffixAccountKey1);
        // primes[16] is the 17th prime; its decimal digits are spliced into idCode after index 10.
        int num3 = primes[16];
        String suffixIdCode1 = this.checkCode.substring(11);
        this.idCode = this.idCode.substring(0, 10) + Integer.toString(num3) + this.idCode.substring(10);
        // Sums both current lengths plus 3, measured after the insertion just above.
        String totalLength = Integer.toString(this.checkCode.length() + this.idCode.length() + 3);
        this.checkCode = this.checkCode.substring(0, 11).concat(totalLength).concat(suffixIdCode1);
        int num4 = primes[10];
        this.accountKey = this.accountKey.substring(0, 4) + Integer.toString(num4) + this.accountKey.substring(4);
        String tmp = this.idCode.substring(0, 7).concat("Comfort Azure".substring(8, 9)).concat(this.idCode.substring(7, 9)).concat("Comfort Azure".substring(8, 9));
        this.idCode = tmp.concat(this.idCode.substring(9));
        int finishIndex = 0;
        // keeps the last chosen element once all cases are used up
        String replaceElem = tmp;
        // Scans from the last index down to 1, so index 0 is never examined; inserting at j pushes
        // the 'F' to j + 1, which has already been passed, so each 'F' is handled once and the
        // loop does not revisit it.
        for (int j = this.checkCode.length() - 1; j > 0; j--) {
            if (this.checkCode.charAt(j) == "F".charAt(0)) {
                switch (finishIndex) {
                    case 0:
                        replaceElem = "5";
                        break;
                    case 1:
                        replaceElem = "4";
                        break;
                    case 2:
                        replaceElem = "D";
                        break;
                    case 3:
                        replaceElem = "7";
                        break;
                    case 4:
                        replaceElem = "B";
                        break;
                    case 5:
                        replaceElem = "C";
                        break;
                }
                this.checkCode = this.checkCode.substring(0, j) + replaceElem + this.checkCode.substring(j);
                finishIndex++;
            }
        }
        char replaceChar = 0;
        // Copies six characters from fixed checkCode positions into idCode, always at index 14, so
        // each insert lands before the previous one and they end in reverse order; checkCode must
        // be at least 26 characters long here.
        for (int i6 = 0; i6 < 6; i6++) {
            switch (i6) {
                case 0:
                    replaceChar = this.checkCode.charAt(25);
                    break;
                case 1:
                    replaceChar = this.checkCode.charAt(17);
                    break;
                case 2:
                    replaceChar = this.checkCode.charAt(8);
                    break;
                case 3:
                    replaceChar = this.checkCode.charAt(4);
                    break;
                case 4:
                    replaceChar = this.checkCode.charAt(3);
                    break;
                case 5:
                    replaceChar = this.checkCode.charAt(10);
                    break;
            }
            this.idCode = this.idCode.substring(0, 14) + replaceChar + this.idCode.substring(14);
        }
        // Joins the decimal value of the 15th prime minus one with an uppercased character of the
        // literal.
        String replecateElement = Integer.toString(primes[14] - 1).concat("ub-de".substring(1, 2).toUpperCase());
        String newString = "12260".substring(0, 1).concat(replecateElement.substring(0, 1)).concat("ub-de".substring(3, 4).toUpperCase()).concat(replecateElement.substring(1));
        String suffixCheckCode2 = this.checkCode.substring(3);
        int ak = this.accountKey.indexOf(Integer.toString(newString.length() + 2));
        this.idCode = this.idCode.substring(0, 10) + newString + this.idCode.substring(10);
        newString = "Comfort Azure".substring(0, 1).concat("Comfort Azure".substring(8, 9));
        this.checkCode = this.checkCode.substring(0, 3).concat(Integer.toString(primes[2])).concat(suffixCheckCode2);
        newString = "12260".substring(4) + newString;
        // Inserts the same character at 17 and then at 16, so two copies end up side by side.
        for (int i7 = 0; i7 < 2; i7++) {
            this.idCode = this.idCode.substring(0, 17 - i7) + newString.substring(1, 2) + this.idCode.substring(17 - i7);
        }
        this.accountKey = this.accountKey.substring(0, ak + 1) + newString + this.accountKey.substring(ak + 1);
        int indexOfCheckCode = 0;
        // Each search starts one past the previous hit, so this yields the fourth 'F' after index
        // 0; a failed search returns -1, and the next one would restart from index 0.
        for (int i8 = 0; i8 < 4; i8++) {
            indexOfCheckCode = this.checkCode.indexOf(("FF".charAt(0)), indexOfCheckCode + 1);
        }
        prefixIdCode1 = this.idCode.substring(0, 9);
        prefixCheckCode = this.checkCode.substring(0, indexOfCheckCode + 1);
        // Inserts the 20th prime right after that fourth 'F'.
        this.checkCode = prefixCheckCode + Integer.toString(primes[19]) + this.checkCode.substring(indexOfCheckCode + 1);
        suffixIdCode1 = this.idCode.substring(9);
        this.idCode = prefixIdCode1 + "49283800000000".charAt(1) + suffixIdCode1;
        prefixIdCode1 = this.checkCode.substring(0, prefixIdCode1.length());
        suffixIdCode1 = this.checkCode.substring(prefixIdCode1.length());
        // num4 is reused as the 8th prime minus 2, an insertion index into idCode.
        num4 = primes[7] - primes[0];
        this.idCode = this.idCode.substring(0, num4) + "12260".charAt(3) + this.idCode.substring(num4);
        this.checkCode = prefixIdCode1 + Integer.toString(primes[5] - primes[3]) + suffixIdCode1;
        prefixIdCode1 = this.idCode.substring(0, 21);
        suffixIdCode1 = this.idCode.substring(21);
        indexOfCheckCode = this.checkCode.indexOf(Integer.toString(primes[7]));
        this.idCode = prefixIdCode1.concat(Integer.toString(primes[7] % 10)).concat(suffixIdCode1);
        prefixCheckCode = this.checkCode.substring(0, indexOfCheckCode + 1 + 1);
        suffixCheckCode2 = this.checkCode.substring(indexOfCheckCode + 1 + 1);
        this.checkCode = prefixCheckCode.concat("Cornshead".toUpperCase().substring(6, 7)).concat("49283800000000".substring(3, 4)).concat(suffixCheckCode2);
        this.accountKey = this.accountKey.concat(Integer.toString(primes[1] * primes[1]));
        // All three results end lowercase, including the 'F' runs and every uppercased piece
        // inserted earlier.
        this.idCode = this.idCode.toLowerCase();
        this.checkCode = this.checkCode.toLowerCase();
        this.accountKey = this.accountKey.toLowerCase();
    }

    /**
     * The getters return the values fixed by the constructor; nothing changes them afterwards.
     */
    public String getAccountKey() {
        return this.accountKey;
    }

    public String getCheckCode() {
        return this.checkCode;
    }

    public String getIdCode() {
        return this.idCode;
    }
}
