/*
 * Reports whether a response code is one of four fixed negative network-error codes.
 */
package cn.com.bellarex.http;

public class HttpErrorCodes {
    public static boolean isNetworkError(int responseCode){
        return -100 == responseCode || -101 == responseCode || -102 == responseCode || -104 == responseCode;
    }
}
