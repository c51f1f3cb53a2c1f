package tv.belsario.config.controller;

/**
 * A value read from the configuration, or its absence.
 */
public class ConfigValue<T> {

    private final T mValue;

    public ConfigValue(T value) {
        mValue = value;
    }

    /**
     * @return the value, or null when the configuration does not carry it
     */
    public T getValue() {
        return mValue;
    }

    public T getValueOrDefault(T defaultValue) {
        return null != mValue ? mValue : defaultValue;
    }
}
