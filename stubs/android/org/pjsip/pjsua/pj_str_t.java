/*
 * Stand-in for the pjsua SIP engine's Java binding (a native library that no registry serves).
 * The README names it.
 */
package org.pjsip.pjsua;

/** pjlib's counted string: a text and its length. */
public class pj_str_t {
    private String ptr;
    private long slen;

    public pj_str_t() {
        this("");
    }

    public pj_str_t(String s) {
        setPtr(s);
    }

    public String getPtr() {
        return ptr;
    }

    public void setPtr(String s) {
        ptr = s == null ? "" : s;
        slen = ptr.length();
    }

    public long getSlen() {
        return slen;
    }

    public void setSlen(long len) {
        slen = len;
    }
}
