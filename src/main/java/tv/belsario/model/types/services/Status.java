package tv.belsario.model.types.services;

/**
 * On/off state of a service or device. getString gives a short label of at most 3 characters
 * for the column logs.
 */
public enum Status {
    INVALID("INV"),
    OFF("OFF"),
    ON("ON"),
    VERIFYING("VER");

    private final String mString;

    Status(String string) {
        mString = string;
    }

    public String getString() {
        return mString;
    }
}
