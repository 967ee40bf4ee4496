/*
 * Checks that Utils.toMap turns a JSONObject into plain Java maps and lists at every depth.
 * Numbers, strings and booleans are kept, and JSON null becomes a null value under its key. Nested
 * arrays, including an empty one, become lists that compare equal to ordinary Java lists.
 */
package com.zalvovan.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void toMapTurnsNestedObjectsAndArraysIntoMapsAndLists() throws Exception {
        Map<String, Object> map = Utils.toMap(new JSONObject(
                "{\"n\":1,\"s\":\"a\",\"none\":null,\"o\":{\"b\":true},\"l\":[2,{\"c\":\"d\"},[]]}"));

        Map<String, Object> expected = new HashMap<>();
        expected.put("n", 1);
        expected.put("s", "a");
        expected.put("none", null);
        expected.put("o", Collections.singletonMap("b", true));
        expected.put("l", Arrays.asList(2, Collections.singletonMap("c", "d"), Collections.emptyList()));
        assertEquals(expected, map);
    }
}
