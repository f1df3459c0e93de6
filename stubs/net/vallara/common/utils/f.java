// Stand-in for the vallara connection error type net.vallara.common.utils.f: a code and a message.
package net.vallara.common.utils;

public class f {

    private final int code;
    private final String message;

    public f(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error " + code + ": " + message;
    }
}
