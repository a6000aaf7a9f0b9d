package com.nornemex.legacydatasrc.monitoring;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

/**
 * Describes an operation of a {@link Monitorable}, as it is shown in the MBeanInfo.
 */
public class InvokableOperation extends MBeanOperationInfo {
  private static final long serialVersionUID = 1L;

  /**
   * @param name the operation name
   * @param description the description
   * @param signature the parameters, null for none
   * @param type the class name of the return value
   * @param impact the impact, e.g. {@link MBeanOperationInfo#ACTION}
   */
  public InvokableOperation(String name, String description, MBeanParameterInfo[] signature, String type, int impact) {
    super(name, description, signature, type, impact);
  }

  /**
   * A remote client receives a plain MBeanOperationInfo, so it needs no class of this library.
   */
  private Object writeReplace() {
    return new MBeanOperationInfo(getName(), getDescription(), getSignature(), getReturnType(), getImpact());
  }
}
