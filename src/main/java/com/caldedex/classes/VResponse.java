/*
 * One-method callback through which Network hands a request's result to its caller.
 */
package com.caldedex.classes;

/** Receives the body of a web-service answer, on the main thread ("" when the request failed). */
public interface VResponse {
    void output(String response);
}
