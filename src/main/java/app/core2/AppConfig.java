/*
 * Holds build-wide constants: a target app store fixed at compile time and a base package string
 * set in the static initializer.
 */
package app.core2;

public abstract class AppConfig {

    public static final StoreType store = StoreType.GOOGLEPLAY;

    public static String basePackage;

    static {
        basePackage = "mobi.valremex";
    }

    /**
     * App stores the build can target.
     */
    public enum StoreType {
        GOOGLEPLAY,
        AMAZON,
        SAMSUNG
        ;

        public static StoreType[] allValues() {
            return new StoreType[]{GOOGLEPLAY, AMAZON, SAMSUNG};
        }
    }
}
