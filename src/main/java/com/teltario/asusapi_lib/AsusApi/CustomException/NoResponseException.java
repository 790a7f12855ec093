/*
 * A checked exception with no members, told apart from others only by its type.
 */
package com.teltario.asusapi_lib.AsusApi.CustomException;

public class NoResponseException extends Exception {
}
