/*
 * Unit checks of CommonUtils under Robolectric: how getJsonValue converts a value or falls back to
 * the caller's default, and that the app version comes from the manifest.
 */
package com.pelvirel.app.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

  @Test
  public void jsonValuesFallBackToTheDefault() throws Exception {
    // "code" holds the string "200" but reads as the int 200. The text "null", an empty string, a
    // missing key and a non-array value all give back the default.
    JSONObject json = new JSONObject("{\"code\":\"200\",\"msg\":\"null\",\"name\":\"\",\"list\":1}");
    assertEquals(200, CommonUtils.getJsonValue(json, "code", 0));
    assertEquals("none", CommonUtils.getJsonValue(json, "msg", "none"));
    assertEquals("none", CommonUtils.getJsonValue(json, "name", "none"));
    assertNull(CommonUtils.getJsonValue(json, "missing", (String) null));
    assertEquals(0, CommonUtils.getJsonValue(json, "list", new org.json.JSONArray()).length());
  }

  @Test
  public void appVersionIsTheManifestVersionName() {
    assertEquals("1.0.0", CommonUtils.getAppVersionName(RuntimeEnvironment.getApplication()));
  }
}
