/*
 * Gson target holding a nested end-to-end diagnostics object and an int localMetrics setting;
 * toString wraps the nested object in braces or prints null.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class ZdxConfigInfoObject
{
  @SerializedName("endToEndDiagnostics")
  public EndToEndDiagnosticsObject endToEndDiagnostics;

  @SerializedName("localMetrics")
  public int localMetrics;

  @Override
  public String toString()
  {
    return "endToEndDiagnostics : " + ((endToEndDiagnostics != null) ? "{" + endToEndDiagnostics + "}" : "null") + ", localMetrics : " + localMetrics;
  }
}
