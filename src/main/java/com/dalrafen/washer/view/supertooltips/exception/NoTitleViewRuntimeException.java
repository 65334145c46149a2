/*
 * Unchecked exception, with a fixed message, thrown when no title view is found.
 */
package com.dalrafen.washer.view.supertooltips.exception;

public class NoTitleViewRuntimeException extends RuntimeException {

    public NoTitleViewRuntimeException(){
        super("No title View found. Are you sure it exists?");
    }
}
