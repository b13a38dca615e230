/*
 * Holds no state, and toString always returns an empty string.
 */
package cn.galrevel.next3.test;

public class TestClass {


    @Override
    public String toString() {
        return "";
    }
}
