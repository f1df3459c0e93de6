// Stand-in for the framework's connection error type com.ihs.commons.e.d: a code and a message.
package com.ihs.commons.e;

public class d {

    private final int code;
    private final String message;

    public d(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error " + code + ": " + message;
    }
}
