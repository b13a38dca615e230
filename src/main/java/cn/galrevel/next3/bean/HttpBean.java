/*
 * Plain holder pairing an input stream with an integer code and a content length.
 */
package cn.galrevel.next3.bean;

import java.io.InputStream;

public class HttpBean {
    public InputStream inStream;
    public int code;
    public int contentLength;
}
