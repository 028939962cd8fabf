/*
 * Checks that getDesString returns the original text from getEncString's output, for empty, plain
 * and non-ASCII text. It also checks that getDesString answers an empty string for input that is
 * not Base64.
 */
package com.doodlemobile.des;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DDesTest {

	@Test
	public void encryptedTextComesBack() {
		for (String text : new String[] { "", "a", "level 12 cleared", "\u00fcber \u96f2 99" }) {
			assertEquals(text, DDes.getDesString(DDes.getEncString(text)));
		}
	}

	@Test
	public void textThatIsNotBase64GivesNothing() {
		assertEquals("", DDes.getDesString("not base64 !"));
	}
}
