/*
 * A package-private Runnable whose run method does nothing when called.
 */
package com.drateto.function;

class EmptyRunnable implements Runnable{

    @Override
    public void run() {

    }
}
