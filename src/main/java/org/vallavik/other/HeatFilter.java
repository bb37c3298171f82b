package org.vallavik.other;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the heat map files written by AnalyzeComponent: heatPrefix + type + "_" + iteration +
 * heatSuffix.
 */
class HeatFilter implements FilenameFilter
{
  static String heatPrefix = "heat_";
  static String heatSuffix = ".txt";

  public boolean accept(File dir, String name)
  {
    // Only prefix and suffix are checked; the type and iteration between them are not.
    return name.startsWith(heatPrefix) && name.endsWith(heatSuffix);
  }
}
