// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.utils;

public class VIN {
    public static class Result {
        public int status;
    }

    public static Result isValid(String vin) {
        return new Result();
    }
}
