package com.quanerex.framework.util;

import android.widget.EditText;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for validations.
 */
public class Validator {

    /**
     * Validates a required input based on its content.
     * @param inputField the {@link android.widget.EditText} to take the String to validate
     * @return true if the trimmed input text content is not empty.
     */
    public static boolean validateRequiredInput(EditText inputField) {
        // Whitespace-only input counts as empty.
        String inputFieldText = inputField.getText().toString().trim();
        return !StringUtils.isEmpty(inputFieldText);
    }
    /**
     * Validates data based on its regExp.
     * @param regExp to validate the data
     * @param data to be validated
     * @return true if the regExp match the data
     */
    public static boolean validateRegExp(String regExp, String data) {
        // The whole data must match, not a substring; the pattern is compiled on every call.
        return Pattern.matches(regExp, data);
    }

    /**
     * Accepts any value within long range with an optional sign: "-12" passes; " 12", "1.5", null
     * and over-long numbers fail.
     */
    public static boolean validateIsNumber(String data){
        boolean flag=false;
        try{
            Long.parseLong(data);
            flag = true;
        } catch (NumberFormatException e){
            flag = false;
        }
        return flag;
    }

    /* Following <b>Luhn algorithm</b>
     * step 1. Starting with the second to last digit (from right to left), multiply every second digit by 2
     * step 2. If the result of this doubling operation is greater than 9, subtract 9 from the product
     * step 3. Take the sum of all the digits
     * step 4. If this sum is divisible by 10, therefore the number is valid
     */
    public static boolean validateLuhn(String data) {
        char[] number = data.toCharArray();

        int len = number.length;
        // Indices with i % 2 == par are every second digit counting from the rightmost. Example:
        // "79927398713" has length 11, so odd indices are doubled; the total is 70, which is
        // valid.
        int par = number.length % 2;

        int sum = 0;

        for(int i=0; i<len; i++){
            int num = mapChar(number[i]);

            if(i%2==par)
                num = num * 2;
            // Applies to undoubled values too, so a letter mapped to 10 or more is also reduced by
            // 9.
            if(num>9)
                num -= 9;

            sum+=num;
        }

        // An empty string sums to 0 and passes.
        return sum%10==0;
    }

    /**
     * Map a char to Luhn number to validate the sequence.
     * @param c the character to map; digits map to their value, letters from 'A' map from 10 on
     * @return the numeric value of the character
     */
    private static int mapChar(char c) {
        // Only '0'-'9' and 'A'-'Z' give 0..35; other characters still map, e.g. 'a' gives 42.
        return (c >= '0' && c <= '9') ?
               (c - '0'):
               (c - 'A' + 10);
    }
}
