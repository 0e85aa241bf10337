/*
 * Keeps an EditText in the form +7(___)___-__-__ by rebuilding its text on every change.
 * valueChars holds the current characters, with 0 marking an empty slot, and positions maps the
 * index where a digit was typed to the slot it lands in, stepping over brackets and dashes. Each
 * change is written back with setText after trim drops the empty slots, then the cursor moves to
 * selectedPos.
 */
package com.allator.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.util.Arrays;

public class RuPhoneTextWatcher implements TextWatcher {

    private static final String TAG = RuPhoneTextWatcher.class.getName();

    private EditText editTextPhone;

    private String mask = "+7(___)___-__-__";
    private String valueString = "+7(___)___-__-__";
    /**
     * Traced: typing at index 6 (the ')') lands in 7, at 10 (a '-') in 11, at 13 in 14; indexes 0
     * to 2 all land in 3.
     */
    private int[] positions = new int[]{3, 3, 3, 3, 4, 5, 7, 7, 8, 9, 11, 11, 12, 14, 14, 15};
    /**
     * Last index of the 16-character mask.
     */
    private int maxPos = 15;
    private int selectedPos = 0;

    /**
     * While true, the first digit is forced into slot 3 wherever it was typed.
     */
    private volatile boolean first = true;

    private char[] valueChars = valueString.toCharArray();
    private char[] maskChars = mask.toCharArray();


    public RuPhoneTextWatcher(EditText editTextPhone){
        this.editTextPhone = editTextPhone;
        String initialText = this.editTextPhone.getText().toString();
        // Longer text that differs from the mask counts as already entered; copyOf pads it with 0
        // chars or cuts it to 16 slots.
        if ((initialText.length() > 3) && (!initialText.equals(this.mask))){
            this.valueString = initialText;
            this.valueChars = Arrays.copyOf(initialText.toCharArray(), 16);
            this.first = false;
        }

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing do
    }

    public void afterTextChanged(Editable s) {
        // nothing do
    }

    /**
     * method for change text
     *
     * @param s            is CharSequence
     * @param start        is int
     * @param before        is int
     * @param count        is int
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Changes past the last mask slot are undone by restoring the saved text.
            if (start <= maxPos) {

                String unformated = s.toString();
                // setText below fires this method again; the new text then equals valueString, so
                // the nested call only moves the cursor.
                if (!unformated.equals(valueString)) {

                    int symbolToReplace;
                    char symbol;

                    // A 3-character insert is read as the prefix coming back: every slot is
                    // cleared except "+7(", and the cursor goes after it.
                    if (count == 3) { // return mask
                        Arrays.fill(valueChars, (char)0);
                        valueChars[0] = maskChars[0];
                        valueChars[1] = maskChars[1];
                        valueChars[2] = maskChars[2];
                        selectedPos = 3;
                    } else if (count > 0) {
                        symbol = s.charAt(start);

                        if (symbol >= 48 && symbol <= 57) { // char is a digit
                            if (first) {
                                Log.i(TAG, "first symbol");
                                Log.i(TAG, "parameter first is true");
                                start = 3;
                                this.first = false;
                                Log.i(TAG, "parameter first is set to false");
                            }
                            Log.i(TAG, "parameter first value: " + first);

                            symbolToReplace = start;
                            // When the typed index is a separator, the mask char is put back there
                            // and the digit goes to the next slot, e.g. typing at 6 keeps ')' at
                            // 6, puts the digit at 7 and moves the cursor to 8.
                            if (symbolToReplace != positions[symbolToReplace]) {
                                valueChars[symbolToReplace] = maskChars[symbolToReplace];
                            }
                            valueChars[positions[start]+0] = symbol;
                            selectedPos = ((start+1) <= maxPos) ? positions[start]+1 : start+1;
                        }
                    } else {  // remove char
                        // Deleting inside "+7(" restores the mask char; elsewhere the slot becomes
                        // 0 and trim drops it.
                        if (start < 3) {
                            valueChars[start] = maskChars[start];
                        } else {
                            valueChars[start] = 0;
                        }
                        selectedPos = start;
                    }

                    valueString = trim(valueChars);
                    this.editTextPhone.setText(valueString);
                }

            } else { // restore previous text
                this.editTextPhone.setSelection(selectedPos);
                this.editTextPhone.setText(this.valueString);
            }


        // Runs on every call, including the nested one from setText.
        this.editTextPhone.setSelection(selectedPos);
    }

    /**
     * method for clean mask text
     *
     * @param array is char[]
     * @return string is String
     */
    private String trim(char[] array) {
        // Counts non-zero chars, then copies them in order, so "+7(9" followed by zeros yields a
        // 4-character string.
        int j = 0;
        for (int i = 0; i < array.length; i++) {
            if ((int)array[i] != 0) {
                j++;
            }
        }

        char[] temp = new char[j];

        j = 0;
        for (int i = 0; i < array.length; i++) {
            if ((int)array[i] != 0) {
                temp[j] = array[i];
                j++;
            }
        }

        return String.valueOf(temp);
    }

}
