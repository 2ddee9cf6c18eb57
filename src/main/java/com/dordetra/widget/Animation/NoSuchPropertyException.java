/*
 * Unchecked exception carrying only a message, for a property that cannot be found.
 */
package com.dordetra.widget.Animation;

public class NoSuchPropertyException extends RuntimeException {
  public NoSuchPropertyException(String s) {
    super(s);
  }
}
