/*
 * Checks Dictionary's query-string parsing and number test, and how PeppermintCallbackJSON builds
 * a callback object, either from explicit fields or from a Dictionary.
 */
package com.daldavel.peppermint;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

public class DictionaryTest {
	@Test
	public void queryBecomesDictionaryWithItsEdgeRules() throws Exception {
		// Traced: a=1 then a=2 leaves 2, because the later value wins. b is percent-decoded to "x
		// y", c splits at the first '=' only, and "skip" with no '=' is dropped. A URL with no '?'
		// gives null, while a string with no scheme gives an empty Dictionary.
		Dictionary d = Dictionary.queryDictionary("c2shub://hub/open?a=1&b=x%20y&c=d=e&skip&a=2");
		assertEquals("2", d.getString("a"));
		assertEquals("x y", d.getString("b"));
		assertEquals("d=e", d.getString("c"));
		assertFalse(d.has("skip"));
		assertNull(Dictionary.queryDictionary("c2shub://hub/open"));
		assertEquals(0, Dictionary.queryDictionary("no scheme?a=1").length());
		// A pair with a broken escape is skipped like any other bad pair.
		d = Dictionary.queryDictionary("c2shub://hub/open?p=100%&a=1");
		assertFalse(d.has("p"));
		assertEquals("1", d.getString("a"));
	}

	@Test
	public void isNumericTakesSignedDecimalsOnly() {
		assertTrue(Dictionary.isNumeric("-12.5"));
		assertTrue(Dictionary.isNumeric("7"));
		assertFalse(Dictionary.isNumeric("1."));
		assertFalse(Dictionary.isNumeric("1e3"));
		assertFalse(Dictionary.isNumeric(""));
	}

	@Test
	public void callbackJsonInBothForms() throws Exception {
		JSONObject j = new PeppermintCallbackJSON().getJSON("t", 5, "m");
		assertEquals("t", j.getString("type"));
		assertEquals(5, j.get("error_code"));
		assertEquals("m", j.getString("error_msg"));

		Dictionary d = Dictionary.queryDictionary("c2shub://h/p?error_code=7&error_msg=bad");
		j = new PeppermintCallbackJSON().getJSON("u", d);
		assertEquals("u", j.getString("type"));
		assertEquals(7, j.get("error_code"));
		assertEquals("bad", j.getString("error_msg"));

		// An empty Dictionary yields error_code 0 and no error_msg key at all.
		j = new PeppermintCallbackJSON().getJSON("v", new Dictionary());
		assertEquals(0, j.get("error_code"));
		assertFalse(j.has("error_msg"));
	}
}
