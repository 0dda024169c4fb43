/*
 * Stand-in for SMSSDK's cn.smssdk.UserInterruptException (an action the user broke off).
 */
package cn.smssdk;

public class UserInterruptException extends Exception {
}
