/*
 * Unchecked exception with no members of its own, thrown without declaring it.
 */
package com.cydero.ads.utils;

public class CalledFromWrongThreadException extends RuntimeException {
}
