/*
 * Appends a known alias to a country name: lookupAlias trims and lower-cases the name to find a
 * key in the shared static aliases map, and mapAliases applies it to each entry of a list. Keys
 * must be stored lower-case, or lookups never match them.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AliasMapper {
    public static final HashMap<String, String> aliases = new HashMap<>();

    public static String lookupAlias(String country) {
        if (country == null) return null;

        String key = country.trim().toLowerCase();
        String alias = aliases.get(key);
        if (alias == null) return country;

        // The caller's original spelling is kept, e.g. " France" with an entry france→FR gives "
        // France (FR)"; a null list in mapAliases yields an empty list.
        return country + " (" + alias + ")";
    }

    public static List<String> mapAliases(List<String> countries) {
        List<String> foundAliases = new ArrayList<String>();
        if (countries != null) {
            for (String country : countries) {
                foundAliases.add(lookupAlias(country));
            }
        }
        return foundAliases;

    }
}
