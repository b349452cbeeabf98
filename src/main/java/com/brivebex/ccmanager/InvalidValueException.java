/*
 * Checked exception that can carry an optional message about a rejected value.
 */
package com.brivebex.ccmanager;

public class InvalidValueException extends Exception
{
	public InvalidValueException() {super();}

 	public InvalidValueException(String s) {
      super(s);
   	}
}
