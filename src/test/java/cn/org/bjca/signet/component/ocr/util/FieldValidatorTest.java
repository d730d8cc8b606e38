/*
 * Calls the static FieldValidator checks on sample ID numbers, names and blank text.
 */
package cn.org.bjca.signet.component.ocr.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks the capture screen applies to recognised name and ID number fields. */
public class FieldValidatorTest {

    @Test
    public void idNumberNeedsEighteenCharactersAndTheRightCheckCode() {
        assertTrue(FieldValidator.isValidIdNumber("11010519491231002X"));
        // Both cases of the trailing check letter are accepted.
        assertTrue(FieldValidator.isValidIdNumber("11010519491231002x"));
        // The same digits with a wrong last character fail, so the check code is verified and not
        // just the length.
        assertFalse(FieldValidator.isValidIdNumber("110105194912310021"));
        assertFalse(FieldValidator.isValidIdNumber("11010519491231002"));
        // An X in the 17th place fails.
        assertFalse(FieldValidator.isValidIdNumber("1101051949123100X2"));
    }

    @Test
    public void nameIsChineseCharactersWithOptionalSeparatorDot() {
        assertTrue(FieldValidator.isValidName("张三"));
        // A middle dot may join name parts.
        assertTrue(FieldValidator.isValidName("阿依古丽·买买提"));
        assertFalse(FieldValidator.isValidName("张3"));
        // A leading dot fails.
        assertFalse(FieldValidator.isValidName("·张三"));
        assertFalse(FieldValidator.isValidName("Zhang San"));
    }

    @Test
    public void blankTextCountsAsEmpty() {
        assertTrue(FieldValidator.isEmpty(null));
        // Whitespace only, including a newline, counts as empty.
        assertTrue(FieldValidator.isEmpty(" \n"));
        assertFalse(FieldValidator.isEmpty("汉"));
    }
}
