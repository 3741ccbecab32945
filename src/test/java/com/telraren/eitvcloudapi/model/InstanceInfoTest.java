/*
 * Checks how Gson fills InstanceInfo from JSON shaped like the server's reply and what its two
 * queries answer; parse wraps each fragment under an "instance" key and reads it through Instance.
 */
package com.telraren.eitvcloudapi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;

import org.junit.Test;

public class InstanceInfoTest {

    private static InstanceInfo parse(String json) {
        // Each fragment becomes the value of "instance", so "{}" yields an InstanceInfo with every
        // field left at its default.
        return new Gson().fromJson("{\"instance\":" + json + "}", Instance.class).instanceInfo;
    }

    @Test
    public void readsInstanceAsTheServerSendsIt() {
        InstanceInfo info = parse("{\"language\":\"pt\",\"app_login_screen\":true,\"color_primary_bg\":\"#112233\","
                + "\"category_info\":{\"title\":\"Categorias\",\"title_singular\":\"Categoria\",\"enabled\":true},"
                + "\"menu_items\":[{\"id\":\"channels\",\"available\":true,\"navigation_bar_text\":{\"pt\":\"Canais\"}}]}");
        assertEquals("pt", info.language);
        assertTrue(info.app_login_screen);
        assertEquals("#112233", info.color_primary_bg);
        // The JSON keys category_info and title_singular differ from the field names, and a plain
        // Gson has no naming policy, so the mapping must come from annotations on those fields.
        assertEquals("Categoria", info.categoryInfo.titleSingular);
        assertEquals("Canais", info.menu_items.get(0).navigation_bar_text.pt);
    }

    @Test
    public void appIsOutOfDateOnlyBelowTheMinimumVersion() {
        // Out of date only when the minimum is strictly above the app's version (200046 against
        // 200045); an equal minimum is current, and a missing one never flags.
        assertTrue(parse("{\"app_min_version\":200046}").isAppOutOfDate(200045));
        assertFalse(parse("{\"app_min_version\":200045}").isAppOutOfDate(200045));
        assertFalse(parse("{}").isAppOutOfDate(200045));
    }

    @Test
    public void menuItemsAreAvailableOnlyWhenOneIs() {
        // True as soon as one item is available; all unavailable gives false, and so does no
        // menu_items at all, so a missing list must be handled.
        assertTrue(parse("{\"menu_items\":[{\"id\":\"a\",\"available\":false},{\"id\":\"b\",\"available\":true}]}").haveAvailableMenuItems());
        assertFalse(parse("{\"menu_items\":[{\"id\":\"a\",\"available\":false}]}").haveAvailableMenuItems());
        assertFalse(parse("{}").haveAvailableMenuItems());
    }
}
