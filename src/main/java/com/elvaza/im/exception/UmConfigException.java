/*
 * Unchecked exception carrying an operation type and a numeric code, and both are folded into its
 * message text.
 */
package com.elvaza.im.exception;

public final class UmConfigException extends RuntimeException {

    public static final int TYPE_UM_START = 0x0001;
    public static final int TYPE_UM_STOP = 0x0002;
    public static final int ELVAZA_ERROR = -1;

    private int type;

    private int code;

    public UmConfigException(int type, int code) {
        super();
        this.type = type;
        this.code = code;
    }

    @Override
    public String getMessage() {
        // No detail message is set, so with type 1 and code -1 this returns "type = 1, code = -1,
        // null".
        return "type = " + type + ", code = " + code + ", " + super.getMessage();
    }

    @Override
    public String toString() {
        // super.toString() calls the overridden getMessage, so the type and code appear twice in
        // the result.
        return "type = " + type + ", code = " + code + ", " + super.toString();
    }
}
