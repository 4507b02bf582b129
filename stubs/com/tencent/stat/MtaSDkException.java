// Part of the small replacement for Tencent MTA analytics (com.tencent.stat): thrown when the
// service cannot start.
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
