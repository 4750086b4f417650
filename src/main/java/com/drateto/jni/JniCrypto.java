package com.drateto.jni;

public class JniCrypto {
}
