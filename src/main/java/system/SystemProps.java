package system;

/** Reads integer settings from system properties. */
public final class SystemProps {
    private SystemProps() {
    }

    /**
     * The property's value, or defaultValue when it is not set.
     *
     * @throws IllegalStateException when the value is not an integer or lies outside min..max
     */
    public static int getInt(String name, int defaultValue, int min, int max) {
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        int parsed;
        try {
            parsed = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        if (parsed < min || parsed > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + parsed + "'");
        }
        return parsed;
    }
}
