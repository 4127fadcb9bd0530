package formatting;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns stored codes into display text.
 */
public abstract class DisplayFormatter {

    public static class Country {
        public final String code;
        public final String name;

        public Country(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A country code such as "TR" named in the device language; empty for an empty code, and the
     * code itself when the platform has no name for it.
     */
    public static Country formatCountry(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return new Country("", "");
        }
        String name = new Locale("", countryCode).getDisplayCountry();
        return new Country(countryCode, TextUtils.isEmpty(name) ? countryCode : name);
    }
}
