package com.nornemex.legacydatasrc.monitoring;

/**
 * Carries out the operations of a {@link Monitorable}.
 */
public interface Invokable {
  /**
   * @param actionName the name of the operation
   * @param params the parameters of the operation
   * @param signature the class names of the parameters
   * @return the result of the operation
   * @throws NoSuchMethodException if there is no operation of that name
   */
  Object invoke(String actionName, Object[] params, String[] signature) throws NoSuchMethodException;
}
