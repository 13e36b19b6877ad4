// Stand-in for the Umeng social SDK (sign-in and share service): its error type.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
