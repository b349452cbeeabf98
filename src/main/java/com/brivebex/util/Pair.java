package com.brivebex.util;

/**
 * Two objects held together, such as a symbol name and its value.
 */
public class Pair {
    private Object left;
    private Object right;

    public Pair( Object left, Object right ) {
        this.left = left;
        this.right = right;
    }

    public Object left() {
        return left;
    }

    public Object right() {
        return right;
    }
}
