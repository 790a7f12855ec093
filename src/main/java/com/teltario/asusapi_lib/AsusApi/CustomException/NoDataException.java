/*
 * A checked exception with no message, fields or constructors of its own.
 */
package com.teltario.asusapi_lib.AsusApi.CustomException;

public class NoDataException extends Exception {
}
