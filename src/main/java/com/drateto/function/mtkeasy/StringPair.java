/*
 * Holds two public, mutable strings with no behaviour of its own.
 */
package com.drateto.function.mtkeasy;

public class StringPair {
    public String first;
    public String second;
}
