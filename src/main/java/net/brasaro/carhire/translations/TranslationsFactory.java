/*
 * Builds translation items from a flat key to text map and installs both in the shared
 * Translations. loadMap is the entry point; buildItems groups the keys by view id and can be
 * called on its own without installing anything.
 */
package net.brasaro.carhire.translations;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the flat key to text map of the data service into translation items and installs them.
 * A key is "&lt;view id name&gt;" for the view's own text, or "&lt;view id name&gt;.&lt;sub-key&gt;"
 * for a text under a sub-key (see {@link TranslationItem}); keys naming no view id are dropped.
 */
public class TranslationsFactory {

    public void loadMap(Context context, Map<String, String> map) {
        if (map == null) {
            return;
        }
        // The whole map is installed as the source, so keys that buildItems drops are still kept
        // and saved.
        Translations.getInstance().install(map, buildItems(context, map));
    }

    static Map<Integer, TranslationItem> buildItems(Context context, Map<String, String> map) {
        Map<Integer, TranslationItem> items = new HashMap<Integer, TranslationItem>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            int dot = key.indexOf('.');
            // Splits at the first dot, so "title.a.b" gives the view id name "title" and the
            // sub-key "a.b".
            String name = dot < 0 ? key : key.substring(0, dot);
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            // getIdentifier returns 0 when the package has no id of that name, so such keys are
            // skipped.
            if (id == 0) {
                continue;
            }
            // Keys for one view share one item; e.g. "title" and "title.done" fill its own text
            // and its "done" sub-key.
            TranslationItem item = items.get(id);
            if (item == null) {
                item = new TranslationItem();
                items.put(id, item);
            }
            if (dot < 0) {
                item.setText(entry.getValue());
            } else {
                item.putText(key.substring(dot + 1), entry.getValue());
            }
        }
        return items;
    }
}
