/*
 * Shared mutable static state, readable and writable from anywhere in the process.
 */
package cn.jzvd;

public class Global {
    public static String hContent = "";
    public static long lid;
}
