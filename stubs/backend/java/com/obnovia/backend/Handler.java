// Backend stand-in (replacement for servers that can't be had): one endpoint of the stand-in.
package com.obnovia.backend;

/**
 * Answers one route of the backend stand-in. An exception thrown here is answered as 500.
 */
@FunctionalInterface
public interface Handler {

    Response handle(Request req) throws Exception;
}
