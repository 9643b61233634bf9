package com.landeto.common.configObjects;

import w3.c_2;

/**
 * localMetrics stays 0 when it is never assigned.
 */
public class ZdxConfigInfoObject
{
  @c_2("endToEndDiagnostics")
  public EndToEndDiagnosticsObject endToEndDiagnostics;

  @c_2("localMetrics")
  public int localMetrics;

  @Override
  public String toString()
  {
    // The nested object prints wrapped in braces, and a missing one prints as a bare null.
    return "endToEndDiagnostics : " + ((endToEndDiagnostics != null) ? "{" + endToEndDiagnostics + "}" : "null") + ", localMetrics : " + localMetrics;
  }
}
